/*
 * Passes each new search string unchanged to the view model's onZoektermChanged.
 */
package nl.wellevik.kampvuur.ui.channels.zoeken

class OnZoektermChangedRef(
    private val viewModel: ChannelZoekViewModel,
) : (String) -> Unit {
    override fun invoke(zoekterm: String) {
        viewModel.onZoektermChanged(zoekterm)
    }
}

/*
 * Passes the all-channels toggle value unchanged to the view model's onAlleKanalenChanged.
 */
package nl.wellevik.kampvuur.ui.channels.zoeken

class OnAlleKanalenChangedRef(
    private val viewModel: ChannelZoekViewModel,
) : (Boolean) -> Unit {
    override fun invoke(alleKanalen: Boolean) {
        viewModel.onAlleKanalenChanged(alleKanalen)
    }
}

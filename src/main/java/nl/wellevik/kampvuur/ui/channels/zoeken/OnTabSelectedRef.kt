/*
 * Passes the chosen ZoekTab unchanged to the view model's onTabSelected.
 */
package nl.wellevik.kampvuur.ui.channels.zoeken

class OnTabSelectedRef(
    private val viewModel: ChannelZoekViewModel,
) : (ZoekTab) -> Unit {
    override fun invoke(tab: ZoekTab) {
        viewModel.onTabSelected(tab)
    }
}

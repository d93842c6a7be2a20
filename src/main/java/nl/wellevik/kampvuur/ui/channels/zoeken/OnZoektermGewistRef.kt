/*
 * Wraps the view model's onZoektermGewist call as a function object with no parameters.
 */
package nl.wellevik.kampvuur.ui.channels.zoeken

class OnZoektermGewistRef(
    private val viewModel: ChannelZoekViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.onZoektermGewist()
    }
}

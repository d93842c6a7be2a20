/*
 * Wraps the view model's onMeerTreffers call as a function object with no parameters.
 */
package nl.wellevik.kampvuur.ui.channels.zoeken

class OnMeerTreffersRef(
    private val viewModel: ChannelZoekViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.onMeerTreffers()
    }
}

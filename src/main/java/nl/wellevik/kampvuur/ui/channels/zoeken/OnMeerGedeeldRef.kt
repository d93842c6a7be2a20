/*
 * Wraps the view model's onMeerGedeeld call as a function object with no parameters.
 */
package nl.wellevik.kampvuur.ui.channels.zoeken

class OnMeerGedeeldRef(
    private val viewModel: ChannelZoekViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.onMeerGedeeld()
    }
}

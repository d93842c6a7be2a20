/*
 * Wraps the view model's onOpnieuwProberen call as a function object with no parameters.
 */
package nl.wellevik.kampvuur.ui.channels.zoeken

class OnOpnieuwProberenRef(
    private val viewModel: ChannelZoekViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.onOpnieuwProberen()
    }
}

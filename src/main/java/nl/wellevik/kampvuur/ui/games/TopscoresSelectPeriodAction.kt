/*
 * Passes the selected period string to the view model's period selection handler.
 */
package nl.wellevik.kampvuur.ui.games

private class TopscoresSelectPeriodAction(
    private val viewModel: TopscoresViewModel,
) : (String) -> Unit {
    override fun invoke(period: String) = viewModel.onSelectPeriod(period)
}

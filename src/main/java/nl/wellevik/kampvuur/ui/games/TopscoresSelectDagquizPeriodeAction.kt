/*
 * Passes the chosen dagquiz periode string to the view model's matching handler.
 */
package nl.wellevik.kampvuur.ui.games

private class TopscoresSelectDagquizPeriodeAction(
    private val viewModel: TopscoresViewModel,
) : (String) -> Unit {
    override fun invoke(periode: String) = viewModel.onSelectDagquizPeriode(periode)
}

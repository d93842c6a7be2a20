/*
 * Passes the selected game string to the view model's game selection handler.
 */
package nl.wellevik.kampvuur.ui.games

private class TopscoresSelectGameAction(
    private val viewModel: TopscoresViewModel,
) : (String) -> Unit {
    override fun invoke(game: String) = viewModel.onSelectGame(game)
}

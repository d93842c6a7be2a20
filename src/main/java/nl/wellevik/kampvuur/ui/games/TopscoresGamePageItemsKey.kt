/*
 * Turns a key function that takes an index and a highscore entry into a key lookup by index alone.
 */
package nl.wellevik.kampvuur.ui.games

import nl.wellevik.kampvuur.network.dto.GameHighscoreDto

private class TopscoresGamePageItemsKey(
    private val key: (index: Int, item: GameHighscoreDto) -> Any,
    private val items: List<GameHighscoreDto>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}

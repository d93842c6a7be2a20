/*
 * Turns a key function that takes an index and a game entry into a key lookup by index alone.
 */
package nl.wellevik.kampvuur.ui.games

import nl.wellevik.kampvuur.network.dto.GameStatsDto

private class TopscoresContentItemsKey(
    private val key: (index: Int, item: GameStatsDto) -> Any,
    private val items: List<GameStatsDto>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}

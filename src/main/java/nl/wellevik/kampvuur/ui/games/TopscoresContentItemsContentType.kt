/*
 * Content-type lookup for the games list that returns null for every index, so all rows share one
 * type.
 */
package nl.wellevik.kampvuur.ui.games

import nl.wellevik.kampvuur.network.dto.GameStatsDto

private class TopscoresContentItemsContentType(
    private val items: List<GameStatsDto>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        val item = items[index]
        return null
    }
}

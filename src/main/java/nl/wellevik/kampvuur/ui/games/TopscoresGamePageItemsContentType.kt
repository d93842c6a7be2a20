/*
 * Content-type lookup for the highscore list that returns null for every index, so all rows share
 * one type.
 */
package nl.wellevik.kampvuur.ui.games

import nl.wellevik.kampvuur.network.dto.GameHighscoreDto

private class TopscoresGamePageItemsContentType(
    private val items: List<GameHighscoreDto>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        val item = items[index]
        return null
    }
}

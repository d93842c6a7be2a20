/*
 * Turns a key function of index and card into an index-only lambda by looking up the card.
 */
package nl.wellevik.kampvuur.ui.games

/**
 * key-lambda voor het scoreboard-grid.
 */
class TopscoresItemKeyLambda(
    private val items: List<GameCardData>,
    private val key: (Int, GameCardData) -> Any
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}

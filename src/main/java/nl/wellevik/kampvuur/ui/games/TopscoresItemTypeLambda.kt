package nl.wellevik.kampvuur.ui.games

/**
 * contentType-lambda voor het scoreboard-grid; geeft altijd null.
 */
class TopscoresItemTypeLambda(
    private val items: List<GameCardData>
) : (Int) -> Any? {
    /**
     * Reading items[index] still throws for an out-of-range index, although the result is always
     * null.
     */
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}

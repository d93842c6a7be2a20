package nl.wellevik.kampvuur.ui.games

import nl.wellevik.kampvuur.network.dto.GameHighscoreDto

private const val POLL_INTERVAL_MS = 30_000L

/**
 * Unknown types fall back to the raw type with its first letter capitalised, e.g. "quiz" becomes
 * "Quiz".
 */
fun gameDisplayName(gameType: String): String = when (gameType) {
    "songpop" -> "Songpop"
    "hitster" -> "Hitster"
    "dagquiz" -> "Dagquiz"
    else -> gameType.replaceFirstChar { it.uppercase() }
}

fun gameEmoji(gameType: String): String = when (gameType) {
    "songpop" -> "🎵"
    "hitster" -> "🎯"
    "dagquiz" -> "🧠"
    else -> "🎮"
}

fun dagquizPeriodeFor(sharedGamePeriod: String): String = if (sharedGamePeriod == "all") "altijd" else "maand"

fun myPosition(highscores: List<GameHighscoreDto>, currentMemberId: Int): MyPosition {
    // Rank is the 1-based list index, so highscores must already be sorted best first; on a shared
    // score the first entry wins.
    val idx = highscores.indexOfFirst { it.memberId == currentMemberId }
    return when {
        // A member missing from the list counts as never played, including when the list is empty.
        idx == -1 -> MyPosition.NeverPlayed
        idx < 3 -> MyPosition.InTopThree(idx + 1)
        else -> MyPosition.OutsideTopThree(idx + 1, highscores[idx].bestScore)
    }
}

/*
 * Holds the display data for one game card: its name, emoji, play count, top three scores and the
 * player's own position.
 */
package nl.wellevik.kampvuur.ui.games

import nl.wellevik.kampvuur.network.dto.GameHighscoreDto

data class GameCardData(
    val gameType: String,
    val displayName: String,
    val emoji: String,
    val sessionsPlayed: Int,
    val top3: List<GameHighscoreDto>,
    val myPosition: MyPosition,
    /** Eenheidsnaam voor [sessionsPlayed], standaard "potjes". */
    val unitLabel: String = "potjes"
)

/*
 * Bundles one row's game type, display text, and an optional lobby session with a primary flag.
 */
package nl.wellevik.kampvuur.ui.games

import nl.wellevik.kampvuur.network.dto.GameSessionDto

data class SpelenRow(
    val gameType: String,
    val displayName: String,
    val emoji: String,
    val contextLine: String,
    val lobbySession: GameSessionDto?,
    val isPrimaryLobby: Boolean,
)

package nl.wellevik.kampvuur.data.presence

import nl.wellevik.kampvuur.network.dto.GameActivityMemberDto

/**
 * Aanwezigheid — wat je speelt. Pure logica, los van de UI en het netwerk.
 */
object PresenceBeleid {
    /** Hoe vaak we de statussen ophalen. */
    const val POLL_INTERVAL_MS = 60_000L

    /** Tijd waarna een status verloopt (5 min). */
    const val VERLOOPT_NA_MS = 5 * 60_000L

    /** Zet de statussen om naar memberId → game; lege spellen vallen weg. */
    fun statusPerLid(statussen: List<GameActivityMemberDto>): Map<Int, String> =
        statussen.filter { it.game.isNotBlank() }.associate { it.memberId to it.game }
}

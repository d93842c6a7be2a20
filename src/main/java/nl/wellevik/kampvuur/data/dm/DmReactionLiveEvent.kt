/*
 * Models a live reaction change on a direct message as either Set or Removed; both kinds carry the
 * ids that locate the message and its sender.
 */
package nl.wellevik.kampvuur.data.dm

import nl.wellevik.kampvuur.network.dto.DmReactieOut

/**
 * Live DM-reactie-update vanaf WebSocket (`dm_reactie`),
 * binnenkomend op `lid:<member-id>`: een gezette of verwijderde reactie.
 */
sealed interface DmReactionLiveEvent {
    val berichtId: Int
    val clientBerichtId: String
    val vanMemberId: Int

    data class Set(
        override val berichtId: Int,
        override val clientBerichtId: String,
        override val vanMemberId: Int,
        val reactie: DmReactieOut,
    ) : DmReactionLiveEvent

    /**
     * Holds only the reaction's client id, not the reaction itself, so it can only be matched
     * against a reaction that is already known.
     */
    data class Removed(
        override val berichtId: Int,
        override val clientBerichtId: String,
        override val vanMemberId: Int,
        val clientReactieId: String,
    ) : DmReactionLiveEvent
}

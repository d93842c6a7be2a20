package nl.wellevik.kampvuur.data.dm

import nl.wellevik.kampvuur.network.dto.DmBerichtOut
import nl.wellevik.kampvuur.network.dto.DmMessagePayload

/**
 * Een DM-bericht na ontsleuteling: leesbaar, verwijderd of onleesbaar, telkens met het oorspronkelijke
 * bericht erbij.
 */
sealed interface DmDecryptedMessage {
    /**
     * The original message is kept in every state, so deleted or unreadable entries can still be
     * shown in order.
     */
    val raw: DmBerichtOut

    data class Readable(
        override val raw: DmBerichtOut,
        val payload: DmMessagePayload,
        val reactions: List<DmDecryptedReaction> = emptyList(),
    ) : DmDecryptedMessage

    data class Deleted(override val raw: DmBerichtOut) : DmDecryptedMessage

    /**
     * The reason string explains why decryption failed.
     */
    data class Unreadable(override val raw: DmBerichtOut, val reason: String) : DmDecryptedMessage
}

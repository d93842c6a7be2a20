package nl.wellevik.kampvuur.data.chat.cache

import kotlinx.serialization.Serializable
import nl.wellevik.kampvuur.network.dto.ChatMessageDto

/**
 * Het (versie-gemarkeerde) bestand waarin de berichten van een kanaal worden bewaard.
 *
 * @property versie het formaatnummer.
 * @property opgeslagenOp het moment van opslaan.
 * @property berichten de bewaarde chatregels.
 */
@Serializable
internal data class ChatCacheBestand(
    val versie: Int,
    val opgeslagenOp: Long,
    val berichten: List<ChatMessageDto>,
)

package nl.wellevik.kampvuur.data.chat.wachtrij

import kotlinx.serialization.Serializable
import nl.wellevik.kampvuur.network.dto.AttachmentDto
import nl.wellevik.kampvuur.network.dto.ChatMessageDto

/**
 * Offline bewaard uitgaand bericht met een lokaal [localId] en een snapshot van
 * body, bijlage, reply en `linkPreview`.
 */
@Serializable
data class WachtrijBericht(
    val localId: Long,
    val body: String,
    val attachmentId: Int? = null,
    /** Bijlage-snapshot. */
    val attachment: AttachmentDto? = null,
    /** Reply-snapshot. */
    val replyTo: ChatMessageDto? = null,
    val createdAtMillis: Long,
    /** linkPreview-optie (default `true`). */
    val linkPreview: Boolean = true,
)

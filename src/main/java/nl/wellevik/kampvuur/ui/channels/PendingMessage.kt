package nl.wellevik.kampvuur.ui.channels

import android.net.Uri
import nl.wellevik.kampvuur.network.dto.AttachmentDto
import nl.wellevik.kampvuur.network.dto.ChatMessageDto
import nl.wellevik.kampvuur.ui.channels.attachments.LargeUploadWarning

/**
 * Een eigen bericht dat de server nog niet bevestigd heeft: onderweg, of mislukt (dan met
 * opnieuw proberen / weggooien). Dezelfde velden als het wachtrij-record, plus de status.
 */
data class PendingMessage(
    val localId: Long,
    val body: String,
    val attachmentId: Int? = null,
    val attachment: AttachmentDto? = null,
    val replyTo: ChatMessageDto? = null,
    val createdAtMillis: Long,
    val status: SendStatus = SendStatus.SENDING,
    val linkPreview: Boolean = true,
)

/** Een groot bestand op mobiele data, dat op de keuze "slim verkleinen" of "zo versturen" wacht. */
data class PendingLargeUpload(val uri: Uri, val warning: LargeUploadWarning)

/** Of een bericht een groep (zelfde afzender, kort na elkaar) begint en/of afsluit. */
data class GroupFlags(val startsGroup: Boolean, val endsGroup: Boolean)

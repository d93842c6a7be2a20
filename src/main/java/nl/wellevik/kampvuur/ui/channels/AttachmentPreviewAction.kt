package nl.wellevik.kampvuur.ui.channels

import androidx.compose.runtime.MutableState
import nl.wellevik.kampvuur.network.dto.AttachmentDto
import nl.wellevik.kampvuur.network.dto.ChatMessageDto

// Opens a tapped attachment in the in-app preview, together with its sender
// and time.
private class AttachmentPreviewAction(
    private val message: ChatMessageDto,
    private val geopendeBijlage: MutableState<GeopendeBijlage?>,
) : (AttachmentDto) -> Unit {
    override fun invoke(attachment: AttachmentDto) {
        // Falls back to the bot name, then to a placeholder.
        val afzender = message.memberName ?: message.botName ?: "Onbekend"
        // Sender and time are taken from the enclosing message, so every attachment of one message
        // shares them.
        val tijdstip = messageTimeLabel(message)
        // Replacing the state opens the preview; a later tap on another attachment overwrites it.
        geopendeBijlage.value = GeopendeBijlage(attachment, afzender, tijdstip)
    }
}

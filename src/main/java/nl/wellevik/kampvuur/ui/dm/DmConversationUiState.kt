package nl.wellevik.kampvuur.ui.dm

import nl.wellevik.kampvuur.data.dm.DmAttachmentUploadResult
import nl.wellevik.kampvuur.data.dm.DmDecryptedMessage

/**
 * UI state for one direct-message conversation. Defaults describe the initial loading screen: no
 * member ids yet, no messages, and isLoading true until the first load completes. Sent messages
 * sit in pending until confirmed, separately from decrypted messages; an attachment waits in
 * pendingAttachment until sent.
 */
data class DmConversationUiState(
    val myMemberId: Int = 0,
    val otherMemberId: Int = 0,
    val isLoading: Boolean = true,
    val error: String? = null,
    val otherMemberName: String = "",
    val otherMemberAvatarUrl: String? = null,
    /** True when the peer's key differs from the one known before. */
    val keyChanged: Boolean = false,
    val messages: List<DmDecryptedMessage> = emptyList(),
    val pending: List<DmPendingMessage> = emptyList(),
    val composerText: String = "",
    /** Message currently being edited, or null when composing a fresh
     *  message. */
    val editingMessage: DmDecryptedMessage.Readable? = null,
    val uploadingAttachment: Boolean = false,
    /** Upload progress of the attachment; null when no progress is
     *  known. */
    val attachmentUploadProgress: Float? = null,
    val pendingAttachment: DmAttachmentUploadResult? = null,
    /** Original filename for the [pendingAttachment]. */
    val pendingAttachmentFilename: String? = null,
    val viewingAttachment: DmAttachmentViewState? = null,
    /** Non-null while a fingerprint verification is shown. */
    val fingerprint: DmFingerprintState? = null,
)

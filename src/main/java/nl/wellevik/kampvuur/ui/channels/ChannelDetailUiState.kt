package nl.wellevik.kampvuur.ui.channels

import nl.wellevik.kampvuur.data.upload.AttachmentUpload
import nl.wellevik.kampvuur.network.dto.AttachmentDto
import nl.wellevik.kampvuur.network.dto.ChatMessageDto
import nl.wellevik.kampvuur.network.dto.MemberOut
import nl.wellevik.kampvuur.network.dto.NotificationAbonneeDto
import nl.wellevik.kampvuur.network.dto.PollDto
import nl.wellevik.kampvuur.network.dto.SamenvattingOut
import nl.wellevik.kampvuur.network.dto.VoiceChannelDto

/**
 * Immutable UI snapshot. Every change goes through copy(), and the defaults describe a channel
 * that is still loading, with the user treated as a member.
 */
data class ChannelDetailUiState(
    val isLoading: Boolean = true,
    val channelName: String = "",
    val channelIcon: String? = null,
    val channelDescription: String? = null,
    val channelHasVoice: Boolean = false,
    val channelLid: Boolean = true,
    /** Besloten kanaal; mention-kandidaten komen dan uit [leden]. */
    val channelBesloten: Boolean = false,
    /** Aantal leden van het kanaal. */
    val channelAantalLeden: Int? = null,
    val leden: List<NotificationAbonneeDto> = emptyList(),
    val ledenLaden: Boolean = false,
    val ledenFout: String? = null,
    val lidmaatschapBezig: Boolean = false,
    val messages: List<ChatMessageDto> = emptyList(),
    val isLoadingOlderMessages: Boolean = false,
    val hasMoreOlderMessages: Boolean = true,
    val pendingMessages: List<PendingMessage> = emptyList(),
    val members: List<MemberOut> = emptyList(),
    val voiceChannel: VoiceChannelDto? = null,
    val attachmentBusy: Boolean = false,
    val activeUpload: AttachmentUpload.Running? = null,
    /** Downloadvoortgang van een bijlage, 0..1; null buiten download. */
    val attachmentDownloadProgress: Float? = null,
    /** Grote bijlage die op een keuze in de voorstel-sheet wacht. */
    val pendingLargeUpload: PendingLargeUpload? = null,
    /** Verkleinvoortgang 0..1; null = inactief. */
    val attachmentShrinkProgress: Float? = null,
    val pendingAttachment: AttachmentDto? = null,
    /** Boven dit bericht staat de nieuw-divider; null = geen. */
    val unreadDividerMessageId: Int? = null,
    /** Leespositie bekend. */
    val leespositieBekend: Boolean = false,
    /** Eigen verzendingen sinds openen. */
    val eigenVerzendingen: Int = 0,
    /** Vastgepinde berichten. */
    val pinnedMessages: List<ChatMessageDto> = emptyList(),
    val pinnedBarIndex: Int = 0,
    val pinnedBarCollapsed: Boolean = false,
    /** Bericht waarop geantwoord wordt; uittreksel boven de invoer. */
    val replyingTo: ChatMessageDto? = null,
    val editingMessage: ChatMessageDto? = null,
    /** Bericht om na het renderen naartoe te scrollen. */
    val pendingJumpToMessageId: Int? = null,
    val highlightedMessageId: Int? = null,
    /** Namen van leden die typen; leeg als niemand. */
    val typingMemberNames: List<String> = emptyList(),
    /** Lid-id → wat dat lid nu speelt. */
    val speeltNuPerLid: Map<Int, String> = emptyMap(),
    /** Open polls van het kanaal. */
    val openPolls: List<PollDto> = emptyList(),
    /** Kanaal gedempt. */
    val isMuted: Boolean = false,
    /** Samenvatting van het kanaal. */
    val samenvatting: SamenvattingOut? = null,
    val isRequestingSamenvatting: Boolean = false,
    val isLoadingSamenvattingNiveau: Boolean = false,
    /** Spoilerpoort dicht. */
    val spoilerpoortDicht: Boolean = false,
    val error: String? = null,
) {
    // Counts as uploading while attachmentBusy is set even before an upload is running, so the UI
    // can block a second attachment during that gap.
    val isUploadingAttachment: Boolean get() = attachmentBusy || activeUpload != null
    /** 0..1 voor een strakke balk; null = onbepaald. */
    val attachmentUploadProgress: Float? get() = activeUpload?.progress?.fraction
    // Null whenever there is no running upload, so callers must treat null phase and null progress
    // as "not uploading" rather than as an error.
    val attachmentUploadPhase: nl.wellevik.kampvuur.data.upload.UploadPhase? get() = activeUpload?.progress?.phase
    /** Besloten kanaal: alleen leden die abonnee zijn; anders alle leden. */
    val mentionKandidaten: List<MemberOut> get() =
        if (channelBesloten && leden.isNotEmpty()) {
            // Builds a set of member ids so that filtering members stays linear rather than
            // scanning leden once per member.
            val ids = leden.mapTo(HashSet()) { it.memberId }
            members.filter { it.id in ids }
        } else {
            // Also reached for a closed channel while leden is still empty, for example before it
            // loads or after a load error. All members then stay mention candidates instead of
            // none.
            members
        }
    // Delegates to the top-level function of the same name, so the rule lives in one place and can
    // be used without a full state object.
    val magLedenToevoegen: Boolean get() = magLedenToevoegen(channelBesloten, channelLid)
}

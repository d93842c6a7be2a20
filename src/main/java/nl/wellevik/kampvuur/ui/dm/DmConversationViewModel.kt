package nl.wellevik.kampvuur.ui.dm

import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import java.time.Duration
import java.time.OffsetDateTime
import java.util.Base64
import java.util.UUID
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.launch
import nl.wellevik.kampvuur.data.dm.DmAttachmentUploadResult
import nl.wellevik.kampvuur.data.dm.DmDecryptedMessage
import nl.wellevik.kampvuur.data.dm.DmReactionEvents
import nl.wellevik.kampvuur.data.dm.DmReactionLiveEvent
import nl.wellevik.kampvuur.data.dm.DmRepository
import nl.wellevik.kampvuur.data.lifecycle.pollZolangVoorgrond
import nl.wellevik.kampvuur.data.members.MembersRepository
import nl.wellevik.kampvuur.data.notifications.InAppNotificationsRepository
import nl.wellevik.kampvuur.data.util.ApiResult
import nl.wellevik.kampvuur.network.dto.DmBerichtOut
import nl.wellevik.kampvuur.network.dto.DmMessagePayload
import nl.wellevik.kampvuur.network.dto.DmMessagePayloadAttachment
import nl.wellevik.kampvuur.push.PushNotificationCanceller

/** Interval van de fallback-poll in milliseconden. */
private const val DM_FALLBACK_POLL_INTERVAL_MS = 30_000L

/** Aantal minuten waarin een verzonden bericht bewerkt kan worden. */
private const val EDIT_WINDOW_MINUTES = 15L

class DmConversationViewModel(
    internal val dmRepository: DmRepository,
    private val membersRepository: MembersRepository,
    private val inAppNotificationsRepository: InAppNotificationsRepository,
    private val dmReactionEvents: DmReactionEvents,
    private val pushNotificationCanceller: PushNotificationCanceller,
    internal val myMemberId: Int,
    internal val otherMemberId: Int,
    private val voorgrond: StateFlow<Boolean>,
) : ViewModel() {

    private val _uiState = MutableStateFlow(DmConversationUiState(myMemberId, otherMemberId))
    val uiState: StateFlow<DmConversationUiState> = _uiState.asStateFlow()

    init {
        // Toon de opgeslagen berichten meteen, zonder netwerk, voordat de verse fetch
        // hieronder terugkomt.
        viewModelScope.launch { toonBewaardGesprek() }
        load()
        // Herlaad stil zodra er een nieuwe in-app-melding van de ander binnenkomt.
        viewModelScope.launch {
            inAppNotificationsRepository.observe(myMemberId)
                .filter { it.afzenderId == otherMemberId }
                .collect { silentRefresh() }
        }
        // Pollt elke 30 seconden zolang de app op de voorgrond staat.
        viewModelScope.launch {
            // Polling every 30 000 ms, only while the foreground flag is true.
            pollZolangVoorgrond(voorgrond, 30_000L) { silentRefresh() }
        }

        // Live emoji-reacties voor dit gesprek.
        viewModelScope.launch {
            dmReactionEvents.observe(myMemberId)
                .filter { it.vanMemberId == otherMemberId }
                .collect { event -> onReactionEvent(event) }
        }
    }

    /**
     * Plaatst de opgeslagen (al ontsleutelde) berichten meteen in de state, zonder netwerk.
     * Alleen als er nog geen berichten zijn; mocht de verse fetch inmiddels al klaar zijn
     * geweest, dan hebben die het gewoon.
     */
    private suspend fun toonBewaardGesprek() {
        // A cheap early exit so the cache is not read at all when messages are already shown.
        if (_uiState.value.messages.isNotEmpty()) return
        val bewaard = dmRepository.getCachedDecryptedMessages(myMemberId, otherMemberId)
        if (bewaard.isEmpty()) return
        // The cache read suspends, so a fresh fetch may have filled the list in the meantime;
        // checking again here keeps the cached copy from overwriting newer server data.
        if (_uiState.value.messages.isNotEmpty()) return // de verse fetch is intussen klaar
        // Sorted by server id, the same order refresh uses, so swapping cache for server data does
        // not reorder the list.
        _uiState.value = _uiState.value.copy(
            isLoading = false,
            messages = bewaard.sortedBy { it.raw.id },
        )
    }

    fun load() {
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isLoading = true, error = null)
            refresh()
        }
    }

    internal fun silentRefresh() {
        viewModelScope.launch { refresh() }
    }

    private suspend fun refresh() {
        // The member list and the key check run before the messages on every refresh, including
        // the silent ones from polling and notifications.
        val membersResult = membersRepository.getMembers()
        val otherMember = (membersResult as? ApiResult.Success)?.value
            ?.find { it.id == otherMemberId }
        // Onderscheppingsdetectie: vergelijk de huidige publieke sleutel van de ander met de
        // gepinde. Bij een verandering toont het scherm een waarschuwing.
        val keyCheckResult = dmRepository.checkKeyChangeAndPin(otherMemberId)

        val messagesResult = dmRepository.getDecryptedMessages(myMemberId, otherMemberId)
        when (messagesResult) {
            is ApiResult.Success -> {
                // Messages are kept sorted by server id; the edit, delete and reaction updates
                // locate messages by this id.
                val sortedMessages = messagesResult.value.sortedBy { it.raw.id }
                _uiState.value = _uiState.value.copy(
                    isLoading = false,
                    error = null,
                    otherMemberName = otherMember?.name ?: _uiState.value.otherMemberName,
                    otherMemberAvatarUrl = otherMember?.avatarUrl,
                    keyChanged = if (keyCheckResult is ApiResult.Success) {
                        keyCheckResult.value || _uiState.value.keyChanged
                    } else {
                        _uiState.value.keyChanged
                    },
                    messages = sortedMessages,
                )
                // Meld het laatste bericht als gelezen en haal de DM-meldingen uit de tray.
                sortedMessages.lastOrNull()?.raw?.let {
                    dmRepository.markRead(otherMemberId, it.id)
                }
                pushNotificationCanceller.cancelDmNotifications(otherMemberId)
            }
            is ApiResult.Failure -> {
                // An error text only replaces an empty screen. With messages already shown, a
                // failed poll or background reload only clears the spinner.
                _uiState.value = if (_uiState.value.messages.isEmpty()) {
                    _uiState.value.copy(
                        isLoading = false,
                        error = messagesResult.detail ?: "Kon berichten niet laden",
                    )
                } else {
                    // A background refresh failure shouldn't nuke an already-rendered
                    // conversation — just stop showing the spinner and keep what we have.
                    _uiState.value.copy(isLoading = false)
                }
            }
        }
    }

    /**
     * Wordt aangeroepen als de gebruiker de waarschuwing over een gewijzigde sleutel heeft
     * gezien; de vlag gaat daarmee uit.
     */
    fun onKeyChangeAcknowledged() {
        _uiState.value = _uiState.value.copy(keyChanged = false)
    }

    fun onComposerTextChange(text: String) {
        _uiState.value = _uiState.value.copy(composerText = text)
    }

    /**
     * Stuurt het conceptbericht (tekst en/of een al-geüploade bijlage). Een tekstbericht
     * verschijnt meteen als pending bericht met een `clientMessageId`, tot de server het
     * bevestigt.
     */
    fun onSend() {
        val text = _uiState.value.composerText.trim()
        val pendingAttachment = _uiState.value.pendingAttachment
        // A send needs text or an attachment; whitespace alone with no attachment does nothing.
        if (text.isBlank() && pendingAttachment == null) return

        // An attachment takes a separate path without a pending entry; its progress is shown
        // through isUploadingAttachment instead.
        if (pendingAttachment != null) {
            sendWithAttachment(text, pendingAttachment, _uiState.value.pendingAttachmentFilename)
            return
        }

        // The random client id is the key that ties the optimistic pending entry to its retry,
        // discard and final confirmation.
        val clientMessageId = UUID.randomUUID().toString()
        // The composer is cleared at once and the text lives on in the pending entry, so a failure
        // can be retried without retyping.
        _uiState.value = _uiState.value.copy(
            composerText = "",
            pending = _uiState.value.pending + DmPendingMessage(clientMessageId, text),
        )

        viewModelScope.launch {
            sendInternal(clientMessageId, text)
        }
    }

    /** Probeert een "mislukt"-bericht nog een keer te versturen. */
    fun onRetryPending(clientMessageId: String) {
        val pendingMsg = _uiState.value.pending.find { it.clientMessageId == clientMessageId } ?: return
        _uiState.value = _uiState.value.copy(
            pending = _uiState.value.pending.map {
                // The failed mark is cleared before resending, so the entry shows as in progress
                // again; a new failure sets it back in sendInternal.
                if (it.clientMessageId == clientMessageId) it.copy(failed = false) else it
            },
        )
        viewModelScope.launch {
            sendInternal(clientMessageId, pendingMsg.text)
        }
    }

    /**
     * Gooit een mislukt bericht weg uit de pending-lijst. Het bericht is nooit op de server
     * aangekomen, dus er is daar niets te verwijderen.
     */
    fun onDiscardPending(clientMessageId: String) {
        // Only entries that are both present and marked failed can be discarded; an in-flight
        // message is left alone.
        if (_uiState.value.pending.none { it.clientMessageId == clientMessageId && it.failed }) return
        _uiState.value = _uiState.value.copy(
            pending = _uiState.value.pending.filterNot { it.clientMessageId == clientMessageId },
        )
    }

    private suspend fun sendInternal(clientMessageId: String, text: String) {
        val result = dmRepository.sendTextMessage(myMemberId, otherMemberId, clientMessageId, text)
        when (result) {
            is ApiResult.Success -> _uiState.value = _uiState.value.copy(
                pending = _uiState.value.pending.filterNot { it.clientMessageId == clientMessageId },
                messages = _uiState.value.messages + DmDecryptedMessage.Readable(
                    result.value.out,
                    DmMessagePayload(tekst = text, verzondenOp = result.value.verzondenOp),
                ),
            )

            is ApiResult.Failure -> _uiState.value = _uiState.value.copy(
                pending = _uiState.value.pending.map {
                    // On failure the entry stays in the list marked failed, so the user can retry
                    // or discard it.
                    if (it.clientMessageId == clientMessageId) it.copy(failed = true) else it
                },
            )
        }
    }

    /**
     * De gebruiker koos een bestand: versleutelen en uploaden gebeurt meteen, maar de bijlage
     * wordt pas bij [onSend] verstuurd, samen met de tekst die dan in het invoerveld staat.
     */
    fun onAttachmentPicked(uri: Uri, filename: String) {
        viewModelScope.launch {
            // The upload starts as soon as a file is picked; the uploaded result is held as
            // pendingAttachment until onSend.
            _uiState.value = _uiState.value.copy(
                uploadingAttachment = true,
                attachmentUploadProgress = 0.0f,
                error = null,
            )
            // Progress is reported as a fraction, with 0.0 set just before the upload starts; it
            // goes back to null when the upload ends either way.
            val result = dmRepository.prepareAndUploadAttachment(uri, filename) { fraction ->
                _uiState.value = _uiState.value.copy(attachmentUploadProgress = fraction)
            }
            when (result) {
                is ApiResult.Success -> _uiState.value = _uiState.value.copy(
                    uploadingAttachment = false,
                    attachmentUploadProgress = null,
                    pendingAttachment = result.value,
                    pendingAttachmentFilename = filename,
                )

                is ApiResult.Failure -> _uiState.value = _uiState.value.copy(
                    uploadingAttachment = false,
                    attachmentUploadProgress = null,
                    error = result.detail ?: "Kon de bijlage niet versturen",
                )
            }
        }
    }

    fun onRemovePendingAttachment() {
        _uiState.value = _uiState.value.copy(pendingAttachment = null, pendingAttachmentFilename = null)
    }

    /**
     * Verstuurt het bericht met de eerder geüploade bijlage. Mislukt dat, dan komen tekst en
     * bijlage terug als concept, zodat de gebruiker opnieuw kan versturen.
     */
    private fun sendWithAttachment(text: String, attachment: DmAttachmentUploadResult, filename: String?) {
        // The draft is cleared before the send completes. The copies in text, attachment and
        // filename are written back if the send fails.
        _uiState.value = _uiState.value.copy(
            composerText = "",
            pendingAttachment = null,
            pendingAttachmentFilename = null,
            uploadingAttachment = true,
        )
        viewModelScope.launch {
            val result = dmRepository.sendTextMessage(
                myMemberId,
                otherMemberId,
                UUID.randomUUID().toString(),
                text,
                attachment = attachment,
                attachmentFilename = filename,
            )
            when (result) {
                is ApiResult.Success -> _uiState.value = _uiState.value.copy(
                    uploadingAttachment = false,
                    messages = _uiState.value.messages + DmDecryptedMessage.Readable(
                        result.value.out,
                        DmMessagePayload(
                            tekst = text,
                            verzondenOp = result.value.verzondenOp,
                            bijlage = DmMessagePayloadAttachment(
                                filename ?: "bestand",
                                attachment.mimeType,
                                attachment.width,
                                attachment.height,
                                Base64.getEncoder().encodeToString(attachment.fileKey),
                                attachment.blockCount,
                                null,
                            ),
                        ),
                    ),
                )

                is ApiResult.Failure -> _uiState.value = _uiState.value.copy(
                    uploadingAttachment = false,
                    error = result.detail ?: "Kon de bijlage niet versturen",
                    composerText = text,
                    pendingAttachment = attachment,
                    pendingAttachmentFilename = filename,
                )
            }
        }
    }

    /**
     * De gebruiker tikte een versleutelde bijlage aan: download en ontsleutel die in het
     * geheugen en toon de uitkomst als [DmAttachmentViewState]. Een bericht zonder bijlage
     * doet niets.
     */
    fun onAttachmentTapped(message: DmDecryptedMessage.Readable) {
        val attachment = message.payload.bijlage ?: return
        // Both the payload and the raw message must carry attachment details; if either is
        // missing, the tap does nothing.
        val attachmentId = message.raw.bijlageId ?: return
        // A key that is not valid Base64 fails right away without a download attempt.
        val fileKey = try {
            Base64.getDecoder().decode(attachment.sleutel)
        } catch (e: IllegalArgumentException) {
            _uiState.value = _uiState.value.copy(
                viewingAttachment = DmAttachmentViewState.Failed("Ongeldige bijlage-sleutel"),
            )
            return
        }
        // Loading without a fraction is shown until the first progress callback arrives.
        _uiState.value = _uiState.value.copy(
            viewingAttachment = DmAttachmentViewState.Loading(),
        )
        viewModelScope.launch {
            val result = dmRepository.downloadAndDecryptAttachment(
                attachmentId,
                fileKey,
                attachment.blokken,
            ) { fraction ->
                _uiState.value = _uiState.value.copy(
                    viewingAttachment = DmAttachmentViewState.Loading(fraction),
                )
            }
            _uiState.value = _uiState.value.copy(
                viewingAttachment = when (result) {
                    is ApiResult.Success -> DmAttachmentViewState.Loaded(result.value, attachment.type, attachment.naam)
                    is ApiResult.Failure -> DmAttachmentViewState.Failed(result.detail ?: "Kon de bijlage niet openen")
                },
            )
        }
    }

    fun onCloseAttachmentViewer() {
        _uiState.value = _uiState.value.copy(viewingAttachment = null)
    }

    /**
     * Berekent de vingerafdruk-code die de gebruiker met de ander kan vergelijken. Tot die klaar
     * is staat de state op laden.
     */
    fun onShowFingerprint() {
        _uiState.value = _uiState.value.copy(fingerprint = DmFingerprintState.Loading)
        viewModelScope.launch {
            when (val result = dmRepository.getFingerprint(myMemberId, otherMemberId)) {
                is ApiResult.Success -> _uiState.value = _uiState.value.copy(
                    fingerprint = DmFingerprintState.Loaded(result.value),
                )

                is ApiResult.Failure -> _uiState.value = _uiState.value.copy(
                    fingerprint = DmFingerprintState.Failed(
                        result.detail ?: "Kon de vingerafdruk niet berekenen",
                    ),
                )
            }
        }
    }

    fun onCloseFingerprint() {
        _uiState.value = _uiState.value.copy(fingerprint = null)
    }

    /** Of `message` een eigen verstuurd bericht is dat minder dan 15 minuten oud is. */
    fun canEditMessage(message: DmDecryptedMessage): Boolean {
        if (message !is DmDecryptedMessage.Readable) return false
        if (message.raw.afzenderId != myMemberId) return false
        // An unparseable timestamp means the message cannot be edited.
        val sentAt = runCatching { OffsetDateTime.parse(message.raw.aangemaaktOp) }.getOrNull() ?: return false
        // Only whole minutes count: a message 14 minutes and 59 seconds old still gives 14 and is
        // editable; at 15 it is not.
        return Duration.between(sentAt, OffsetDateTime.now()).toMinutes() < 15L
    }

    /** Zet de tekst van [message] in de invoer en markeert het als het te bewerken bericht. */
    fun onStartEdit(message: DmDecryptedMessage.Readable) {
        _uiState.value = _uiState.value.copy(
            composerText = message.payload.tekst,
            editingMessage = message,
        )
    }

    fun onCancelEdit() {
        _uiState.value = _uiState.value.copy(composerText = "", editingMessage = null)
    }

    /** Bewerkt het gemarkeerde bericht met de tekst in het invoerveld. */
    fun onConfirmEdit() {
        val editing = _uiState.value.editingMessage ?: return
        val newText = _uiState.value.composerText.trim()
        // Empty text is refused only when there is no attachment; a message with an attachment may
        // be edited down to no text.
        if (newText.isBlank() && editing.payload.bijlage == null) {
            _uiState.value = _uiState.value.copy(error = "Een bericht kan niet leeg worden — verwijder het in plaats daarvan")
            return
        }
        viewModelScope.launch {
            when (val result = dmRepository.editMessage(myMemberId, otherMemberId, editing, newText)) {
                is ApiResult.Success -> _uiState.value = _uiState.value.copy(
                    messages = _uiState.value.messages.map {
                        // The edited message from the server replaces the old one with the same
                        // id; the draft and edit mode are cleared only on success.
                        if (it.raw.id == editing.raw.id) result.value else it
                    },
                    composerText = "",
                    editingMessage = null,
                )

                is ApiResult.Failure -> _uiState.value = _uiState.value.copy(
                    error = result.detail ?: "Kon bericht niet bewerken",
                )
            }
        }
    }

    fun onDeleteMessage(messageId: Int) {
        viewModelScope.launch {
            when (val result = dmRepository.deleteMessage(messageId)) {
                is ApiResult.Success -> _uiState.value = _uiState.value.copy(
                    messages = _uiState.value.messages.map {
                        if (it.raw.id == messageId) {
                            // A deleted message stays in the list as a Deleted entry, carrying the
                            // server's deletion time, rather than being removed.
                            DmDecryptedMessage.Deleted(it.raw.copy(verwijderdOp = result.value.verwijderdOp))
                        } else {
                            it
                        }
                    },
                )

                is ApiResult.Failure -> Unit
            }
        }
    }

    /**
     * Togglet een emoji-reactie op een DM-bericht: bestaat je eigen reactie met deze emoji al,
     * dan wordt die verwijderd, anders toegevoegd.
     */
    fun onToggleReaction(message: DmDecryptedMessage.Readable, emoji: String) {
        // Only our own reaction with this exact emoji counts; the same emoji from the other member
        // is not removed.
        val existing = message.reactions.find { it.memberId == myMemberId && it.emoji == emoji }
        viewModelScope.launch {
            val result = if (existing != null) {
                dmRepository.removeReaction(message.raw.id, existing.clientReactieId)
            } else {
                dmRepository.setReaction(myMemberId, otherMemberId, message.raw, emoji)
            }
            if (result is ApiResult.Success) {
                applyUpdatedMessage(result.value)
            }
        }
    }

    /**
     * Werkt het bericht in de lijst bij met de verse [updatedRaw] en de daarbij ontsleutelde
     * reacties, zonder de hele gesprekslijst opnieuw op te halen.
     */
    internal suspend fun applyUpdatedMessage(updatedRaw: DmBerichtOut) {
        // Only a message that is still readable in the list is updated; a deleted or missing one
        // is skipped.
        val message = _uiState.value.messages.find { it.raw.id == updatedRaw.id } as? DmDecryptedMessage.Readable ?: return
        val reactions = dmRepository.decryptReactions(myMemberId, otherMemberId, updatedRaw)
        _uiState.value = _uiState.value.copy(
            messages = _uiState.value.messages.map {
                // The previous decrypted payload is kept; only the raw data and the reactions are
                // replaced.
                if (it.raw.id == updatedRaw.id) message.copy(raw = updatedRaw, reactions = reactions) else it
            },
        )
    }

    /**
     * Werkt de reacties van het betreffende bericht bij na een live reactie-event. Een gezette
     * reactie die al bekend is, wordt genegeerd.
     */
    internal fun onReactionEvent(event: DmReactionLiveEvent) {
        val message = _uiState.value.messages.find { it.raw.id == event.berichtId } as? DmDecryptedMessage.Readable ?: return
        when (event) {
            is DmReactionLiveEvent.Set -> {
                // Skips a reaction whose client id is already on the message, so a live event for
                // a known reaction is not added twice.
                if (message.raw.reacties.any { it.clientReactieId == event.reactie.clientReactieId }) return

                viewModelScope.launch {
                    // A reaction that cannot be decrypted is dropped and the list stays unchanged.
                    val decrypted = dmRepository.decryptSingleReaction(myMemberId, otherMemberId, message.raw, event.reactie) ?: return@launch
                    // Built from the message as it was when the event arrived, so it replaces
                    // whatever sits under that id once decryption finishes.
                    val updated = message.copy(
                        raw = message.raw.copy(reacties = message.raw.reacties + event.reactie),
                        reactions = message.reactions + decrypted,
                    )
                    _uiState.value = _uiState.value.copy(
                        messages = _uiState.value.messages.map {
                            if (it.raw.id == event.berichtId) updated else it
                        },
                    )
                }
            }

            is DmReactionLiveEvent.Removed -> {
                // Removal works on both the raw and the decrypted lists with the same client id,
                // so they stay in step; an unknown id leaves both unchanged.
                val updated = message.copy(
                    raw = message.raw.copy(reacties = message.raw.reacties.filter { it.clientReactieId != event.clientReactieId }),
                    reactions = message.reactions.filter { it.clientReactieId != event.clientReactieId },
                )
                _uiState.value = _uiState.value.copy(
                    messages = _uiState.value.messages.map {
                        if (it.raw.id == event.berichtId) updated else it
                    },
                )
            }
        }
    }
}

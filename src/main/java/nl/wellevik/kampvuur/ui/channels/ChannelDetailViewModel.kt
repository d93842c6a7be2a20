/*
 * Drives the chat screen of one channel. Its init block launches independent coroutines that show
 * cached messages and the persisted send queue, then load from the server and refresh while the
 * app is in the foreground; others subscribe to live events, follow the upload manager, and load
 * members, pins, open polls, mute state, presence and voice. All screen data is one
 * ChannelDetailUiState in _uiState, which each method replaces through copy. One-off errors and
 * notices go out through the buffered _events channel, and membership results also go to
 * lidmaatschapWijzigingen. Message, summary and live-event loading is skipped while the
 * spoilerpoort reports the channel closed.
 */
package nl.wellevik.kampvuur.ui.channels

import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import java.time.Duration
import java.time.OffsetDateTime
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch
import nl.wellevik.kampvuur.data.channel.ChannelLidmaatschapRepository
import nl.wellevik.kampvuur.data.channel.ChannelNotificationsRepository
import nl.wellevik.kampvuur.data.chat.ChatRepository
import nl.wellevik.kampvuur.data.chat.cache.ChatBerichtenCache
import nl.wellevik.kampvuur.data.chat.wachtrij.VerzendWachtrij
import nl.wellevik.kampvuur.data.connectivity.ConnectivityObserver
import nl.wellevik.kampvuur.data.download.AttachmentDownloadRepository
import nl.wellevik.kampvuur.data.lifecycle.pollZolangVoorgrond
import nl.wellevik.kampvuur.data.media.MediaShrinker
import nl.wellevik.kampvuur.data.members.MembersRepository
import nl.wellevik.kampvuur.data.presence.PresenceApi
import nl.wellevik.kampvuur.data.samenvatting.SamenvattingRepository
import nl.wellevik.kampvuur.data.spoilerwacht.Spoilerpoort
import nl.wellevik.kampvuur.data.spoilerwacht.isSpoilerwachtWeigering
import nl.wellevik.kampvuur.data.upload.AttachmentUploadManager
import nl.wellevik.kampvuur.data.util.ApiResult
import nl.wellevik.kampvuur.data.voice.VoiceRepository
import nl.wellevik.kampvuur.network.dto.AttachmentDto
import nl.wellevik.kampvuur.network.dto.ChannelDto
import nl.wellevik.kampvuur.network.dto.ChatMessageDto
import nl.wellevik.kampvuur.push.PushNotificationCanceller

/**
 * Interval between foreground refreshes of the newest message page.
 */
private const val MESSAGES_POLL_INTERVAL_MS = 8_000L
/**
 * Minimum gap in milliseconds between two typing signals from onInputChanged.
 */
private const val TYPING_SEND_INTERVAL_MS = 3_000L
/**
 * Quiet time after the last onMessagesVisible call before collected ids are reported as seen.
 */
private const val SEEN_DEBOUNCE_MS = 1_500L
/**
 * Quiet time per poll before a vote is sent, so quick option changes end in a single request.
 */
private const val POLL_VOTE_DEBOUNCE_MS = 350L
/**
 * Interval of the foreground voice refresh, which only starts when the channel has voice at
 * construction.
 */
private const val VOICE_POLL_INTERVAL_MS = 10_000L
/**
 * canEdit allows an edit while the message is fewer than this many whole minutes old.
 */
private const val EDIT_WINDOW_MINUTES = 15L
/**
 * Page size for both older-message pages and the window around a jump target; onLoadOlderMessages
 * treats a shorter answer as the end of the history.
 */
private const val AROUND_WINDOW_LIMIT = 50
/**
 * Upper bound on ids per markSeen call from the debounced job; onSchermGesloten sends everything
 * left in one call, without this bound.
 */
private const val SEEN_BATCH_LIMIT = 500

/** Een lidmaatschap dat in de chat veranderde, voor de kanaal-lijst. */
data class LidmaatschapWijziging(val channelId: Int, val lid: Boolean, val aantalLeden: Int)

/**
 * De chat van één kanaal: berichten (cache eerst, dan de server; ouder bij het scrollen, rond een
 * bericht bij een sprong), live events, versturen met een wachtrij voor mislukte berichten,
 * reacties, bewerken en verwijderen, pinnen, polls, bijlagen, lidmaatschap en voice.
 */
class ChannelDetailViewModel(
    internal val chatRepository: ChatRepository,
    private val membersRepository: MembersRepository,
    private val membershipRepository: ChannelLidmaatschapRepository,
    private val voiceRepository: VoiceRepository,
    private val presenceApi: PresenceApi,
    private val channelNotificationsRepository: ChannelNotificationsRepository,
    private val summaryRepository: SamenvattingRepository,
    private val pushNotificationCanceller: PushNotificationCanceller,
    private val downloadRepository: AttachmentDownloadRepository,
    internal val mediaShrinker: MediaShrinker,
    uploadManager: AttachmentUploadManager,
    private val connectivityObserver: ConnectivityObserver,
    private val chatBerichtenCache: ChatBerichtenCache,
    private val verzendWachtrij: VerzendWachtrij,
    internal val spoilerpoort: Spoilerpoort,
    private val appVoorgrond: StateFlow<Boolean>,
    channel: ChannelDto,
    val currentMemberId: Int,
) : ViewModel() {

    /**
     * Internal so other code in this package can reach the same manager that upload and
     * onCancelAttachmentUpload use.
     */
    internal val attachmentUploadManager: AttachmentUploadManager = uploadManager

    /** Het kanaal zoals het laatst uit de lijst kwam. */
    var channel: ChannelDto = channel
        /**
         * Only onChannelUpdated replaces it, and every request reads channel.id from here, so
         * membership results also pass through onChannelUpdated.
         */
        private set

    /**
     * Built from the constructor channel, so name, icon, membership and the gate flag show before
     * any load finishes.
     */
    internal val _uiState = MutableStateFlow(stateVoor(channel, ChannelDetailUiState()))
    val uiState: StateFlow<ChannelDetailUiState> = _uiState.asStateFlow()

    /**
     * trySend never suspends; if the buffer is full the event is dropped, and receiveAsFlow hands
     * each event to only one collector.
     */
    internal val _events = Channel<ChannelDetailEvent>(Channel.BUFFERED)
    val events: Flow<ChannelDetailEvent> = _events.receiveAsFlow()

    /**
     * Replay is zero, so values emitted while nobody collects are lost; the extra buffer of 8 lets
     * emit return at once while a collector lags.
     */
    private val _lidmaatschapWijzigingen = MutableSharedFlow<LidmaatschapWijziging>(extraBufferCapacity = 8)
    val lidmaatschapWijzigingen: Flow<LidmaatschapWijziging> = _lidmaatschapWijzigingen.asSharedFlow()

    /** Of de hervat-melding van de lopende upload al getoond is. */
    internal var announcedResume = false

    /**
     * Seeded from the clock and incremented on each onSend, so local ids from one view model are
     * unique and increase.
     */
    private var volgendeLocalId = System.currentTimeMillis()
    /**
     * Zero lets the first typing signal go out at once.
     */
    private var laatsteTypingVerstuurd = 0L
    /**
     * One expiry job per typing member, cancelled and replaced when that member types again.
     */
    private val typingJobs = mutableMapOf<Int, Job>()
    /**
     * Insertion order is kept, so names show in the order members started typing; a member who
     * types again keeps the same place.
     */
    private val typingNamen = linkedMapOf<Int, String>()
    /**
     * A set, so a message that becomes visible repeatedly is reported only once per batch.
     */
    private val nogTeMelden = mutableSetOf<Int>()
    /**
     * The pending seen-report debounce, cancelled and restarted on every visibility change.
     */
    private var seenJob: Job? = null
    /**
     * Vote debounce jobs keyed by poll id, not by message id.
     */
    private var stemJobs = mutableMapOf<Int, Job>()

    /** Het nieuwste bericht van een venster rond een oud bericht, zolang dat los van de nieuwste pagina staat. */
    private var sprongVensterTop: Int? = null

    /**
     * The launches below do not wait for each other; only the steps inside the second coroutine
     * run in a fixed order.
     */
    init {
        // Wat je hier gemist hebt, gevraagd vóór het kanaal als gelezen gemarkeerd wordt.
        viewModelScope.launch { if (!poortDicht()) laadSamenvatting() }
        // Cache, then queue, then the resend collector, then the first load and read marking, and
        // only then the foreground polling.
        viewModelScope.launch {
            // Cache en wachtrij eerst, zonder netwerk; daarna de server.
            val bewaard = chatBerichtenCache.lees(channel.id)
            // The cache is applied only when nothing is shown yet, so it cannot overwrite messages
            // another path has already set.
            if (bewaard.isNotEmpty() && _uiState.value.messages.isEmpty()) {
                _uiState.value = _uiState.value.copy(isLoading = false, messages = bewaard)
            }
            // Queued sends from earlier sessions come back as pending entries appended after any
            // already present.
            val wachtrij = verzendWachtrij.lees(channel.id).map { it.naarPending() }
            if (wachtrij.isNotEmpty()) {
                _uiState.value = _uiState.value.copy(pendingMessages = _uiState.value.pendingMessages + wachtrij)
            }
            // Online (nu al, of weer): de teruggelezen wachtrij gaat opnieuw de deur uit.
            launch { connectivityObserver.isOnline().collect(ResendQueueCollector(this@ChannelDetailViewModel)) }
            if (!poortDicht()) {
                // The spinner shows only when the cache gave nothing, so cached messages stay
                // visible during the refresh.
                loadMessages(showSpinner = _uiState.value.messages.isEmpty())
                // The channel is marked read only after the first page has loaded, and not at all
                // while the gate is closed.
                markeerGelezen()
            }
            // The gate is checked on each tick, so a gate that closes later stops further loads
            // without ending the loop.
            pollZolangVoorgrond(appVoorgrond, MESSAGES_POLL_INTERVAL_MS) {
                if (!poortDicht()) loadMessages(showSpinner = false)
            }
        }
        // The gate is checked once; if it is closed at creation this coroutine ends without ever
        // subscribing to events.
        viewModelScope.launch { if (!poortDicht()) chatRepository.subscribeChannelEvents(channel.id).collect(ChatEventCollector(this@ChannelDetailViewModel)) }
        // Upload progress and results reach the state through AttachmentUploadCollector.
        viewModelScope.launch { attachmentUploadManager.current.collect(AttachmentUploadCollector(this@ChannelDetailViewModel)) }
        viewModelScope.launch { laadLeden() }
        viewModelScope.launch { loadPinnedMessages() }
        viewModelScope.launch { loadOpenPolls() }
        viewModelScope.launch { laadGedempt() }
        viewModelScope.launch { laadSpeeltNu() }
        // Decided from the constructor channel; a later onChannelUpdated that adds voice does not
        // start this loop.
        if (channel.hasVoice) {
            viewModelScope.launch {
                loadVoiceChannel()
                pollZolangVoorgrond(appVoorgrond, VOICE_POLL_INTERVAL_MS) { loadVoiceChannel() }
            }
        }
    }

    /**
     * Overlays the channel fields on an existing state and keeps everything else, such as messages
     * and pending sends; the gate flag is read fresh from spoilerpoort each time.
     */
    private fun stateVoor(kanaal: ChannelDto, basis: ChannelDetailUiState) = basis.copy(
        channelName = kanaal.name,
        channelIcon = kanaal.icon,
        channelDescription = kanaal.description,
        channelHasVoice = kanaal.hasVoice,
        channelLid = kanaal.lid,
        channelBesloten = kanaal.besloten,
        channelAantalLeden = kanaal.aantalLeden,
        spoilerpoortDicht = spoilerpoort.dicht(kanaal.id),
    )

    /** Of de spoilerpoort van dit kanaal dicht staat; dan wordt er niets geladen. */
    internal fun poortDicht(): Boolean = spoilerpoort.dicht(channel.id)

    // ---------------- Scherm ----------------

    /** Het scherm verschijnt (weer) met [kanaal] zoals het nu is. */
    fun onReopened(kanaal: ChannelDto) {
        // Updated first, so the state and later requests use the channel as it is now.
        onChannelUpdated(kanaal)
        // Removes this channel's push notifications, since the user is looking at it.
        pushNotificationCanceller.cancelChannelNotifications(kanaal.id)
        // Launched without waiting, so read marking runs alongside the resend below.
        viewModelScope.launch { markeerGelezen() }
        // Weer geopend met netwerk: wat in de wachtrij staat, gaat opnieuw de deur uit.
        if (connectivityObserver.isOnline().value) herverzendWachtrij()
    }

    /**
     * Also used after membership results, so the state and the stored channel stay in step.
     */
    fun onChannelUpdated(kanaal: ChannelDto) {
        channel = kanaal
        _uiState.value = stateVoor(kanaal, _uiState.value)
    }

    /** Het scherm verdwijnt: wat nog als gezien gemeld moest worden, gaat nu weg. */
    fun onSchermGesloten() {
        // Cancelled first, so the debounced job cannot send the same ids a second time.
        seenJob?.cancel()
        val ids = nogTeMelden.toList()
        nogTeMelden.clear()
        // Sent from viewModelScope, so the call only runs while that scope is still active.
        if (ids.isNotEmpty()) viewModelScope.launch { chatRepository.markSeen(ids) }
    }

    /**
     * Unlike the init path this does not check the gate before loading.
     */
    fun onRetry() {
        viewModelScope.launch { loadMessages(showSpinner = true) }
    }

    /**
     * Read and mention markers are set one after the other, not in parallel.
     */
    private suspend fun markeerGelezen() {
        chatRepository.markChannelRead(channel.id)
        chatRepository.markMentionsRead(channel.id)
    }

    // ---------------- Berichten laden ----------------

    /** De nieuwste pagina; berichten die al ouder geladen waren en erop aansluiten blijven staan. Nieuwste eerst. */
    internal suspend fun loadMessages(showSpinner: Boolean) {
        // A spinner load also clears any earlier error text.
        if (showSpinner) _uiState.value = _uiState.value.copy(isLoading = true, error = null)
        when (val result = chatRepository.getMessages(channel.id)) {
            is ApiResult.Success -> {
                // Messages are always kept sorted by descending id, newest first.
                val nieuw = result.value.sortedByDescending { it.id }
                // An empty page gives Int.MAX_VALUE, so every loaded message counts as older and
                // is kept.
                val oudsteNieuw = nieuw.lastOrNull()?.id ?: Int.MAX_VALUE
                // Loaded messages below the page are kept; those that overlap it are replaced by
                // the server copies.
                val ouder = _uiState.value.messages.filter { it.id < oudsteNieuw }
                // Ids on screen before this load, used to find which messages just arrived.
                val eerder = _uiState.value.messages.map { it.id }.toSet()
                // Een volle pagina die niet tot de geladen berichten reikt, laat een gat dat ouder
                // laden nooit vult: een sprongvenster blijft dan staan, al het andere maakt plaats.
                val bovenste = sprongVensterTop ?: _uiState.value.messages.firstOrNull()?.id
                // Example: a full page holding ids 200 down to 151 while the top shown is 100
                // gives a gap; a shorter page means the server sent everything, so no gap.
                val gat = bovenste != null && bovenste < oudsteNieuw && nieuw.size >= MESSAGES_PAGE_SIZE
                // Without a gap the jump window has reached the newest page and stops counting as
                // separate.
                if (!gat) sprongVensterTop = null
                // No gap: new page plus older messages. Gap with a jump window: the window stays
                // as shown. Gap without one: only the new page, and older ones are reloaded by
                // scrolling. The unread divider is set only once.
                _uiState.value = _uiState.value.copy(
                    isLoading = false,
                    error = null,
                    messages = if (!gat) nieuw + ouder else if (sprongVensterTop != null) _uiState.value.messages else nieuw,
                    hasMoreOlderMessages = _uiState.value.hasMoreOlderMessages || gat,
                    unreadDividerMessageId = _uiState.value.unreadDividerMessageId ?: eersteOngelezen(nieuw),
                    leespositieBekend = true,
                )
                // Only the newest page is cached, never older pages or a jump window.
                chatBerichtenCache.bewaar(channel.id, nieuw)
                // Arrivals from other members only; own messages get no delivery report.
                val binnen = nieuw.filter { it.id !in eerder && it.memberId != currentMemberId }.map { it.id }
                // A first load onto an empty screen reports nothing; a load onto cached messages
                // does report new arrivals.
                if (eerder.isNotEmpty() && binnen.isNotEmpty()) reportDeliveries(binnen)
            }
            is ApiResult.Failure -> {
                // De server houdt de berichten achter de spoilerwacht: de poort gaat dicht.
                if (isSpoilerwachtWeigering(result)) spoilerpoort.onGeweigerd(channel.id)
                // The error is shown only on an empty screen; otherwise a failed refresh is silent
                // and the list stays.
                _uiState.value = _uiState.value.copy(
                    isLoading = false,
                    error = if (_uiState.value.messages.isEmpty()) result.detail ?: "Kon berichten niet laden" else null,
                )
            }
        }
    }

    /** Het oudste bericht van na de leespositie van het kanaal, waar de nieuw-divider boven komt. */
    private fun eersteOngelezen(nieuwsteEerst: List<ChatMessageDto>): Int? {
        // Returns null when the channel has no read time or it cannot be parsed.
        val gelezen = channel.lastReadAt?.let { runCatching { OffsetDateTime.parse(it) }.getOrNull() } ?: return null
        // lastOrNull on a newest-first list finds the oldest match. Read at 10:00 with messages 12
        // (10:05), 11 (10:02) and 10 (09:58) gives 11. An unparsable time counts as read.
        return nieuwsteEerst.lastOrNull { bericht ->
            bericht.memberId != currentMemberId &&
                runCatching { OffsetDateTime.parse(bericht.createdAt).isAfter(gelezen) }.getOrDefault(false)
        }?.id
    }

    /** Ouder dan het oudste geladen bericht, 50 per keer; één verzoek tegelijk. */
    fun onLoadOlderMessages() {
        // Taken as a snapshot; the cursor below comes from its last, that is oldest, message.
        val s = _uiState.value
        // Skips while a request runs, when the end was reached, or when nothing is loaded to page
        // from.
        if (s.isLoadingOlderMessages || !s.hasMoreOlderMessages || s.messages.isEmpty()) return
        // Set before the launch, so a second call made before the answer arrives is ignored.
        _uiState.value = s.copy(isLoadingOlderMessages = true)
        viewModelScope.launch {
            // Pages by the oldest message's createdAt, not by id.
            val result = chatRepository.getMessages(channel.id, before = s.messages.last().createdAt, limit = AROUND_WINDOW_LIMIT)
            _uiState.value = when (result) {
                is ApiResult.Success -> {
                    // Ids already present are filtered out, so an overlap does not show twice.
                    val bekend = _uiState.value.messages.map { it.id }.toSet()
                    _uiState.value.copy(
                        isLoadingOlderMessages = false,
                        hasMoreOlderMessages = result.value.size >= AROUND_WINDOW_LIMIT,
                        messages = _uiState.value.messages + result.value.filter { it.id !in bekend }.sortedByDescending { it.id },
                    )
                }
                is ApiResult.Failure -> _uiState.value.copy(isLoadingOlderMessages = false)
            }
        }
    }

    /** Naar bericht [messageId]: staat het er niet, dan wordt het venster eromheen geladen. */
    fun onJumpToMessage(messageId: Int) {
        // Already loaded: only scroll to it and highlight it.
        if (_uiState.value.messages.any { it.id == messageId }) {
            _uiState.value = _uiState.value.copy(pendingJumpToMessageId = messageId, highlightedMessageId = messageId)
            return
        }
        viewModelScope.launch {
            when (val result = chatRepository.getMessagesAround(channel.id, messageId, AROUND_WINDOW_LIMIT)) {
                is ApiResult.Success -> {
                    // Remembered so loadMessages keeps this window until the newest page reaches
                    // it.
                    sprongVensterTop = result.value.maxOfOrNull { it.id }
                    // The whole list is replaced by the window; messages newer than the window
                    // come back through loadMessages.
                    _uiState.value = _uiState.value.copy(
                        messages = result.value.sortedByDescending { it.id },
                        hasMoreOlderMessages = true,
                        pendingJumpToMessageId = messageId,
                        highlightedMessageId = messageId,
                    )
                }
                is ApiResult.Failure -> _events.trySend(ChannelDetailEvent.Error(result.detail ?: "Kon het bericht niet vinden"))
            }
        }
    }

    /**
     * Called by the screen after scrolling, otherwise the jump would be repeated.
     */
    fun onJumpConsumed() {
        _uiState.value = _uiState.value.copy(pendingJumpToMessageId = null)
    }

    /**
     * Called by the screen once the highlight has been shown.
     */
    fun onHighlightConsumed() {
        _uiState.value = _uiState.value.copy(highlightedMessageId = null)
    }

    /** Zichtbare berichten tellen als gezien; gemeld na 1,5 s stilte, hoogstens 500 per keer. */
    fun onMessagesVisible(ids: List<Int>) {
        // Each call restarts the wait, so reporting happens only after 1.5 s without new
        // visibility.
        nogTeMelden += ids
        seenJob?.cancel()
        seenJob = viewModelScope.launch {
            delay(SEEN_DEBOUNCE_MS)
            // With 700 waiting ids, 500 are sent and 200 wait for the next call or for
            // onSchermGesloten.
            val batch = nogTeMelden.take(SEEN_BATCH_LIMIT)
            nogTeMelden -= batch.toSet()
            if (batch.isNotEmpty()) chatRepository.markSeen(batch)
        }
    }

    /**
     * Not awaited; the result is not checked.
     */
    internal fun reportDeliveries(ids: List<Int>) {
        viewModelScope.launch { chatRepository.reportDeliveries(ids) }
    }

    /** Vervangt een bericht in de tijdlijn en in de pin-set. */
    internal fun applyMessageUpdate(bericht: ChatMessageDto) {
        // Pins are replaced too, so the pin bar shows edits; an id found in neither list changes
        // nothing.
        _uiState.value = _uiState.value.copy(
            messages = _uiState.value.messages.map { if (it.id == bericht.id) bericht else it },
            pinnedMessages = _uiState.value.pinnedMessages.map { if (it.id == bericht.id) bericht else it },
        )
    }

    // ---------------- Typen ----------------

    /** De invoer veranderde: hoogstens elke 3 s een typ-signaal. */
    fun onInputChanged(tekst: String) {
        // Blank input, such as a cleared field, sends nothing.
        if (tekst.isBlank()) return
        val nu = System.currentTimeMillis()
        // Wall-clock throttle: signals at 0 ms and 3100 ms go out, one at 2000 ms is dropped.
        if (nu - laatsteTypingVerstuurd < TYPING_SEND_INTERVAL_MS) return
        laatsteTypingVerstuurd = nu
        chatRepository.sendTyping(channel.id)
    }

    /**
     * Shows the name at once and restarts its expiry: with ttlSeconds 5 the name disappears 5000
     * ms after the last signal unless renewed.
     */
    internal fun registerTyping(memberId: Int, naam: String, ttlSeconds: Int) {
        typingNamen[memberId] = naam
        _uiState.value = _uiState.value.copy(typingMemberNames = typingNamen.values.toList())
        typingJobs.remove(memberId)?.cancel()
        typingJobs[memberId] = viewModelScope.launch {
            delay(ttlSeconds * 1000L)
            clearTyping(memberId)
        }
    }

    internal fun clearTyping(memberId: Int) {
        // Nothing to remove means no new state is published.
        if (typingNamen.remove(memberId) == null) return
        _uiState.value = _uiState.value.copy(typingMemberNames = typingNamen.values.toList())
    }

    // ---------------- Versturen ----------------

    /**
     * Verstuurt [tekst] met de gekozen bijlage en het antwoord-doel. Leeg zonder bijlage doet
     * niets. Mislukt het, dan blijft het bericht als "mislukt" staan en gaat het in de wachtrij.
     */
    fun onSend(tekst: String, linkPreview: Boolean = true) {
        // The state is read once; the pending attachment and reply target come from this snapshot.
        val s = _uiState.value
        val bijlage = s.pendingAttachment
        // Blank text is allowed when an attachment is set.
        if (tekst.isBlank() && bijlage == null) return
        val pending = PendingMessage(
            localId = volgendeLocalId++,
            body = tekst,
            attachmentId = bijlage?.id,
            attachment = bijlage,
            replyTo = s.replyingTo,
            createdAtMillis = System.currentTimeMillis(),
            linkPreview = linkPreview,
        )
        // Attachment and reply target clear at once, so the composer is free while the send runs;
        // the counter records this view model's sends.
        _uiState.value = s.copy(
            pendingMessages = s.pendingMessages + pending,
            pendingAttachment = null,
            replyingTo = null,
            eigenVerzendingen = s.eigenVerzendingen + 1,
        )
        // Sending starts only after the pending entry is in the state, so a result can always find
        // it by localId.
        verstuur(pending)
    }

    private fun verstuur(pending: PendingMessage) {
        viewModelScope.launch {
            val result = chatRepository.send(
                channel.id, pending.body, pending.attachmentId, pending.replyTo?.id, linkPreview = pending.linkPreview,
            )
            when (result) {
                is ApiResult.Success -> {
                    // Removed from the persisted queue, which only holds it if an earlier attempt
                    // failed.
                    verzendWachtrij.verwijder(channel.id, pending.localId)
                    // Not added again when the server's message is already in the list.
                    val bekend = _uiState.value.messages.any { it.id == result.value.id }
                    _uiState.value = _uiState.value.copy(
                        pendingMessages = _uiState.value.pendingMessages.filter { it.localId != pending.localId },
                        messages = if (bekend) _uiState.value.messages else listOf(result.value) + _uiState.value.messages,
                    )
                }
                is ApiResult.Failure -> {
                    // Stays visible with a failed status so the user can retry or discard it.
                    zetStatus(pending.localId, SendStatus.FAILED)
                    // Persisted only on failure, so it can be resent when the app comes back
                    // online.
                    verzendWachtrij.zet(channel.id, pending.naarWachtrij())
                    _events.trySend(ChannelDetailEvent.Error(result.detail ?: "Versturen lukte niet"))
                }
            }
        }
    }

    /**
     * Changes only the entry with this localId; an unknown id changes nothing.
     */
    private fun zetStatus(localId: Long, status: SendStatus) {
        _uiState.value = _uiState.value.copy(
            pendingMessages = _uiState.value.pendingMessages.map { if (it.localId == localId) it.copy(status = status) else it },
        )
    }

    fun onRetrySend(localId: Long) {
        // Ignored when the entry is gone.
        val pending = _uiState.value.pendingMessages.firstOrNull { it.localId == localId } ?: return
        // Only failed entries are retried, so a message that is still sending is not sent twice.
        if (pending.status != SendStatus.FAILED) return
        zetStatus(localId, SendStatus.SENDING)
        verstuur(pending)
    }

    /** Een mislukt bericht weggooien, ook uit de wachtrij. */
    fun onDiscardPending(localId: Long) {
        // Removed from the screen first, then from the persisted queue.
        _uiState.value = _uiState.value.copy(
            pendingMessages = _uiState.value.pendingMessages.filter { it.localId != localId },
        )
        viewModelScope.launch { verzendWachtrij.verwijder(channel.id, localId) }
    }

    /** Stuurt de mislukte berichten (uit de wachtrij) opnieuw. */
    internal fun herverzendWachtrij() {
        // Each failed entry goes through onRetrySend, which marks it as sending before it is
        // resent.
        _uiState.value.pendingMessages.filter { it.status == SendStatus.FAILED }.forEach { onRetrySend(it.localId) }
    }

    fun onReplyTo(bericht: ChatMessageDto) {
        // Replying ends any edit, so the two modes never overlap.
        _uiState.value = _uiState.value.copy(replyingTo = bericht, editingMessage = null)
    }

    fun onCancelReply() {
        _uiState.value = _uiState.value.copy(replyingTo = null)
    }

    // ---------------- Bewerken, verwijderen, reacties, pinnen ----------------

    /** Eigen bericht, niet verwijderd, hoogstens 15 minuten oud. */
    fun canEdit(bericht: ChatMessageDto): Boolean {
        // Only your own messages that are not deleted can be edited.
        if (bericht.memberId != currentMemberId || bericht.deleted) return false
        val op = runCatching { OffsetDateTime.parse(bericht.createdAt) }.getOrNull() ?: return false
        // Minutes are truncated: created at 12:00, now 12:14:59 gives 14, allowed; at 12:15:00 it
        // gives 15, refused. An unparsable time refuses.
        return Duration.between(op, OffsetDateTime.now()).toMinutes() < EDIT_WINDOW_MINUTES
    }

    fun onStartEdit(bericht: ChatMessageDto) {
        // Editing ends any reply; a message that fails canEdit leaves the state unchanged.
        if (canEdit(bericht)) _uiState.value = _uiState.value.copy(editingMessage = bericht, replyingTo = null)
    }

    fun onCancelEdit() {
        _uiState.value = _uiState.value.copy(editingMessage = null)
    }

    fun onEditMessage(messageId: Int, tekst: String) {
        if (tekst.isBlank()) return
        // Edit mode closes before the request and is not restored when it fails.
        _uiState.value = _uiState.value.copy(editingMessage = null)
        viewModelScope.launch {
            when (val result = chatRepository.edit(messageId, tekst)) {
                is ApiResult.Success -> applyMessageUpdate(result.value)
                is ApiResult.Failure -> _events.trySend(ChannelDetailEvent.Error(result.detail ?: "Kon bericht niet bewerken"))
            }
        }
    }

    fun onDeleteMessage(messageId: Int) {
        viewModelScope.launch {
            // The message is marked deleted with an empty body only after the server agrees; the
            // pin list is not changed here.
            when (val result = chatRepository.delete(messageId)) {
                is ApiResult.Success -> _uiState.value = _uiState.value.copy(
                    messages = _uiState.value.messages.map { if (it.id == messageId) it.copy(deleted = true, body = "") else it },
                )
                is ApiResult.Failure -> _events.trySend(ChannelDetailEvent.Error(result.detail ?: "Kon bericht niet verwijderen"))
            }
        }
    }

    fun onToggleReaction(messageId: Int, emoji: String) {
        viewModelScope.launch {
            // The server's reaction list replaces the local one; if the message has left the list
            // in the meantime, nothing changes.
            when (val result = chatRepository.toggleReaction(messageId, emoji)) {
                is ApiResult.Success -> _uiState.value.messages.find { it.id == messageId }
                    ?.let { applyMessageUpdate(it.copy(reactions = result.value)) }
                is ApiResult.Failure -> _events.trySend(ChannelDetailEvent.Error(result.detail ?: "Kon reactie niet plaatsen"))
            }
        }
    }

    fun onTogglePin(bericht: ChatMessageDto) {
        viewModelScope.launch {
            // Pins when pinnedAt is null, otherwise unpins.
            val result = if (bericht.pinnedAt == null) chatRepository.pinMessage(bericht.id) else chatRepository.unpinMessage(bericht.id)
            when (result) {
                is ApiResult.Success -> {
                    val nu = result.value
                    // A success value that is a message replaces the local copy; any other value
                    // clears the pin fields on the copy that was tapped.
                    applyMessageUpdate(if (nu is ChatMessageDto) nu else bericht.copy(pinnedAt = null, pinnedByMemberId = null))
                    // Reloaded so the pin bar matches the server.
                    loadPinnedMessages()
                }
                is ApiResult.Failure -> _events.trySend(ChannelDetailEvent.Error(result.detail ?: "Vastpinnen lukte niet"))
            }
        }
    }

    /**
     * On failure the pins and bar index stay as they were.
     */
    internal suspend fun loadPinnedMessages() {
        val result = chatRepository.getPinnedMessages(channel.id)
        if (result is ApiResult.Success) {
            // Keeps the index in range: index 3 with 2 pins becomes 1, and with no pins it becomes
            // 0.
            _uiState.value = _uiState.value.copy(
                pinnedMessages = result.value,
                pinnedBarIndex = _uiState.value.pinnedBarIndex.coerceAtMost((result.value.size - 1).coerceAtLeast(0)),
            )
        }
    }

    /** Tik op de pin-balk: naar het getoonde bericht, en de balk schuift door naar het volgende. */
    fun onPinnedBarTap() {
        val s = _uiState.value
        val doel = s.pinnedMessages.getOrNull(s.pinnedBarIndex) ?: return
        // Advances cyclically: with 3 pins, tapping at index 2 jumps to that pin and sets the
        // index to 0.
        _uiState.value = s.copy(pinnedBarIndex = (s.pinnedBarIndex + 1) % s.pinnedMessages.size)
        onJumpToMessage(doel.id)
    }

    fun onPinnedBarCollapse() {
        // Toggles between collapsed and expanded.
        _uiState.value = _uiState.value.copy(pinnedBarCollapsed = !_uiState.value.pinnedBarCollapsed)
    }

    // ---------------- Polls ----------------

    /** Een nieuwe poll uit de poll-sheet; [sluit] null = sluit nooit. */
    fun onCreatePoll(vraag: String, opties: List<String>, meerdere: Boolean, anoniem: Boolean, sluit: String?) {
        viewModelScope.launch {
            when (val result = chatRepository.createPoll(channel.id, vraag, opties, meerdere, anoniem, sluit)) {
                is ApiResult.Success -> {
                    // The new poll message is put at the top of the list, then the open polls are
                    // reloaded.
                    _uiState.value = _uiState.value.copy(messages = listOf(result.value) + _uiState.value.messages)
                    loadOpenPolls()
                }
                is ApiResult.Failure -> _events.trySend(ChannelDetailEvent.Error(result.detail ?: "Kon de poll niet plaatsen"))
            }
        }
    }

    internal suspend fun loadOpenPolls() {
        val result = chatRepository.getOpenChannelPolls(channel.id)
        // On failure the previous list stays.
        if (result is ApiResult.Success) _uiState.value = _uiState.value.copy(openPolls = result.value)
    }

    /** Stemmen gaat na 350 ms stilte per poll de deur uit, zodat snel wisselen één verzoek geeft. */
    fun onVotePoll(messageId: Int, index: Int, optionIds: List<Int>) {
        val bericht = _uiState.value.messages.find { it.id == messageId } ?: return
        val poll = bericht.poll ?: return
        // The choice shows at once; the server's poll replaces it after the vote.
        applyMessageUpdate(bericht.copy(poll = poll.copy(myOptionIds = optionIds)))
        // Cancelling the waiting vote for this poll means only the last choice within 350 ms is
        // sent.
        stemJobs.remove(poll.id)?.cancel()
        stemJobs[poll.id] = viewModelScope.launch {
            delay(POLL_VOTE_DEBOUNCE_MS)
            // On failure only an error is sent; the local choice stays as shown.
            when (val result = chatRepository.votePoll(poll.id, optionIds)) {
                is ApiResult.Success -> pollBijgewerkt(messageId, result.value)
                is ApiResult.Failure -> _events.trySend(ChannelDetailEvent.Error(result.detail ?: "Stemmen lukte niet"))
            }
        }
    }

    fun onClosePoll(messageId: Int, pollId: Int) {
        viewModelScope.launch {
            when (val result = chatRepository.closePoll(pollId)) {
                is ApiResult.Success -> pollBijgewerkt(messageId, result.value)
                is ApiResult.Failure -> _events.trySend(ChannelDetailEvent.Error(result.detail ?: "Sluiten lukte niet"))
            }
        }
    }

    fun onReopenPoll(messageId: Int, pollId: Int) {
        viewModelScope.launch {
            when (val result = chatRepository.reopenPoll(pollId)) {
                is ApiResult.Success -> pollBijgewerkt(messageId, result.value)
                is ApiResult.Failure -> _events.trySend(ChannelDetailEvent.Error(result.detail ?: "Heropenen lukte niet"))
            }
        }
    }

    /**
     * Replaces the poll on its message if still loaded, and always reloads the open polls.
     */
    private suspend fun pollBijgewerkt(messageId: Int, poll: nl.wellevik.kampvuur.network.dto.ChatPollDto) {
        _uiState.value.messages.find { it.id == messageId }?.let { applyMessageUpdate(it.copy(poll = poll)) }
        loadOpenPolls()
    }

    // ---------------- Samenvatting ----------------

    private suspend fun laadSamenvatting() {
        // Only a success changes the state; failures stay silent.
        val result = summaryRepository.get(channel.id)
        if (result is ApiResult.Success) {
            _uiState.value = _uiState.value.copy(samenvatting = applySamenvattingResponse(_uiState.value.samenvatting, result.value))
        }
    }

    /** "Samenvatting" in de banner: de server maakt hem. */
    fun onSamenvattingOpen() {
        // One request at a time; the flag resets before the result is handled.
        if (_uiState.value.isRequestingSamenvatting) return
        _uiState.value = _uiState.value.copy(isRequestingSamenvatting = true)
        viewModelScope.launch {
            val result = summaryRepository.request(channel.id)
            _uiState.value = _uiState.value.copy(isRequestingSamenvatting = false)
            when (result) {
                is ApiResult.Success -> _uiState.value =
                    _uiState.value.copy(samenvatting = applySamenvattingResponse(_uiState.value.samenvatting, result.value))
                is ApiResult.Failure -> _events.trySend(ChannelDetailEvent.Error(result.detail ?: "Kon de samenvatting niet maken"))
            }
        }
    }

    /** "Korter": het volgende niveau; een lege uitkomst vervangt de getoonde samenvatting niet. */
    fun onSamenvattingKorter() {
        // Needs a shown summary and a next shorter level; when nextKorterNiveau gives null there
        // is none.
        val huidig = _uiState.value.samenvatting ?: return
        val niveau = nextKorterNiveau(huidig) ?: return
        if (_uiState.value.isLoadingSamenvattingNiveau) return
        _uiState.value = _uiState.value.copy(isLoadingSamenvattingNiveau = true)
        viewModelScope.launch {
            val result = summaryRepository.get(channel.id, niveau)
            _uiState.value = _uiState.value.copy(isLoadingSamenvattingNiveau = false)
            when (result) {
                is ApiResult.Success -> _uiState.value =
                    _uiState.value.copy(samenvatting = applyKorterResponse(_uiState.value.samenvatting ?: huidig, result.value))
                is ApiResult.Failure -> _events.trySend(ChannelDetailEvent.Error(result.detail ?: "Kon de samenvatting niet korter maken"))
            }
        }
    }

    // ---------------- Bijlagen ----------------

    /** Een gekozen bestand gaat meteen omhoog (één tegelijk); klaar = de bijlage van het volgende bericht. */
    fun onAttachmentPicked(uri: Uri) {
        upload(uri)
    }

    internal fun upload(uri: Uri, onDone: (() -> Unit)? = null) {
        // start returns false while another upload runs; then only a notice goes out. onDone is
        // handed to the manager.
        if (!attachmentUploadManager.start(channel.id, uri, onDone)) {
            _events.trySend(ChannelDetailEvent.Notice("Er loopt al een upload."))
        }
    }

    private val _berichtInfo = MutableStateFlow<ApiResult<nl.wellevik.kampvuur.network.dto.ChatMessageDeliveriesDto>?>(null)

    /** Wie het bericht van de open berichtinfo kreeg; null zolang die laadt. */
    val berichtInfo: StateFlow<ApiResult<nl.wellevik.kampvuur.network.dto.ChatMessageDeliveriesDto>?> = _berichtInfo.asStateFlow()

    fun onBerichtInfo(messageId: Int) {
        // Reset first, so the info of a previous message is not shown while this one loads.
        _berichtInfo.value = null
        viewModelScope.launch { _berichtInfo.value = chatRepository.getMessageDeliveries(messageId) }
    }

    /** Een gekozen GIF is al een bijlage op de server; hij gaat mee met het volgende bericht. */
    fun onGifGekozen(bijlage: AttachmentDto) {
        // Replaces any attachment already chosen for the next message.
        _uiState.value = _uiState.value.copy(pendingAttachment = bijlage)
    }

    fun onRemovePendingAttachment() {
        _uiState.value = _uiState.value.copy(pendingAttachment = null)
    }

    fun onCancelAttachmentUpload() {
        attachmentUploadManager.cancel()
    }

    /** Downloadt de bijlage en biedt hem aan om te openen of te delen. */
    fun onOpenAttachmentElsewhere(bijlage: AttachmentDto) {
        viewModelScope.launch {
            // Progress starts at 0 and the callback updates it while the download runs.
            _uiState.value = _uiState.value.copy(attachmentDownloadProgress = 0f)
            val result = downloadRepository.download(bijlage) { f ->
                _uiState.value = _uiState.value.copy(attachmentDownloadProgress = f)
            }
            // Cleared on both success and failure, so the progress indicator always goes away.
            _uiState.value = _uiState.value.copy(attachmentDownloadProgress = null)
            when (result) {
                is ApiResult.Success -> {
                    val naam = bijlage.originalName
                    // The screen receives both an open and a share intent for the same downloaded
                    // file.
                    _events.trySend(
                        ChannelDetailEvent.OpenFile(
                            downloadRepository.openIntent(result.value, naam),
                            downloadRepository.shareIntent(result.value, naam),
                        ),
                    )
                }
                is ApiResult.Failure -> _events.trySend(
                    ChannelDetailEvent.Error(result.detail ?: "De verbinding viel weg — probeer het opnieuw."),
                )
            }
        }
    }

    // ---------------- Leden, lidmaatschap, dempen, spelen ----------------

    private suspend fun laadLeden() {
        // Loads the whole member list, not only this channel's members; failures keep the previous
        // list.
        val result = membersRepository.getMembers()
        if (result is ApiResult.Success) _uiState.value = _uiState.value.copy(members = result.value)
    }

    /** "Meedoen" in een open kanaal waar je nog geen lid van bent. */
    fun onMeedoen() {
        // Shares the busy flag with lidmaatschapActie, so only one membership change runs at a
        // time.
        if (_uiState.value.lidmaatschapBezig) return
        _uiState.value = _uiState.value.copy(lidmaatschapBezig = true)
        viewModelScope.launch {
            val result = membershipRepository.zetLidmaatschap(channel.id, true)
            _uiState.value = _uiState.value.copy(lidmaatschapBezig = false)
            when (result) {
                is ApiResult.Success -> {
                    // Goes through onChannelUpdated, so the state and the stored channel both take
                    // the new membership and count.
                    onChannelUpdated(channel.copy(lid = result.value.lid, aantalLeden = result.value.aantalLeden))
                    // Unlike lidmaatschapActie, this does not reload the channel's member list.
                    _lidmaatschapWijzigingen.emit(LidmaatschapWijziging(channel.id, result.value.lid, result.value.aantalLeden))
                }
                is ApiResult.Failure -> _events.trySend(
                    ChannelDetailEvent.Error(
                        nl.wellevik.kampvuur.data.channel.lidmaatschapFoutmelding(
                            result, nl.wellevik.kampvuur.data.channel.LidmaatschapActie.MEEDOEN,
                        ),
                    ),
                )
            }
        }
    }

    /** De ledenlijst van het kanaal, bij het openen van de leden-sheet. */
    fun onLedenOpen() {
        // Any earlier error is cleared and the spinner set before loading.
        _uiState.value = _uiState.value.copy(ledenLaden = true, ledenFout = null)
        viewModelScope.launch { laadKanaalLeden() }
    }

    private suspend fun laadKanaalLeden() {
        // Success fills the list; failure keeps the old list and sets an error text.
        _uiState.value = when (val result = membershipRepository.getLeden(channel.id)) {
            is ApiResult.Success -> _uiState.value.copy(ledenLaden = false, leden = result.value.leden)
            is ApiResult.Failure -> _uiState.value.copy(ledenLaden = false, ledenFout = result.detail ?: "Kon de leden niet laden")
        }
    }

    /** Stoppen met dit kanaal (na bevestiging in de sheet). */
    fun onStoppen() = lidmaatschapActie(nl.wellevik.kampvuur.data.channel.LidmaatschapActie.STOPPEN) {
        // Leaves the channel by setting your own membership to false.
        membershipRepository.zetLidmaatschap(channel.id, false)
    }

    fun onLidToevoegen(memberId: Int) = lidmaatschapActie(nl.wellevik.kampvuur.data.channel.LidmaatschapActie.TOEVOEGEN) {
        membershipRepository.voegLidToe(channel.id, memberId)
    }

    fun onLidVerwijderen(memberId: Int) = lidmaatschapActie(nl.wellevik.kampvuur.data.channel.LidmaatschapActie.VERWIJDEREN) {
        membershipRepository.verwijderLid(channel.id, memberId)
    }

    /**
     * Een lidmaatschapswijziging: bij succes gaan het eigen lidmaatschap en het aantal naar het
     * kanaal en de kanaal-lijst en wordt de ledenlijst ververst; een fout wordt een melding.
     */
    private fun lidmaatschapActie(
        actie: nl.wellevik.kampvuur.data.channel.LidmaatschapActie,
        verzoek: suspend () -> ApiResult<nl.wellevik.kampvuur.network.dto.ChannelLidmaatschapDto>,
    ) {
        // Ignored while another membership change is running.
        if (_uiState.value.lidmaatschapBezig) return
        _uiState.value = _uiState.value.copy(lidmaatschapBezig = true)
        viewModelScope.launch {
            val result = verzoek()
            // The flag resets before the result is handled, so an error event never leaves it set.
            _uiState.value = _uiState.value.copy(lidmaatschapBezig = false)
            when (result) {
                is ApiResult.Success -> {
                    // State first, then the channel list, then the member list is reloaded from
                    // the server.
                    onChannelUpdated(channel.copy(lid = result.value.lid, aantalLeden = result.value.aantalLeden))
                    _lidmaatschapWijzigingen.emit(LidmaatschapWijziging(channel.id, result.value.lid, result.value.aantalLeden))
                    laadKanaalLeden()
                }
                is ApiResult.Failure -> _events.trySend(
                    ChannelDetailEvent.Error(nl.wellevik.kampvuur.data.channel.lidmaatschapFoutmelding(result, actie)),
                )
            }
        }
    }

    private suspend fun laadGedempt() {
        val result = channelNotificationsRepository.getPreferences(channel.id)
        if (result is ApiResult.Success) {
            // Muted or not is derived by isChannelMuted from the kinds and preferences the server
            // returns.
            _uiState.value = _uiState.value.copy(isMuted = isChannelMuted(result.value.soorten, result.value.voorkeuren))
        }
    }

    private suspend fun laadSpeeltNu() {
        val result = presenceApi.statusPerLid()
        // Stores the presence status per member; failures keep the previous value.
        if (result is ApiResult.Success) _uiState.value = _uiState.value.copy(speeltNuPerLid = result.value)
    }

    // ---------------- Voice ----------------

    internal suspend fun loadVoiceChannel() {
        val result = voiceRepository.getChannels()
        if (result is ApiResult.Success) {
            // Picks this channel from all voice channels; if it is missing, the voice state
            // becomes null.
            _uiState.value = _uiState.value.copy(voiceChannel = result.value.firstOrNull { it.id == channel.id })
        }
    }

    fun onMuteParticipant(memberId: Int) {
        viewModelScope.launch {
            val result = voiceRepository.mute(channel.id, memberId)
            // No reload on success; only a failure is reported.
            if (result is ApiResult.Failure) _events.trySend(ChannelDetailEvent.Error(result.detail ?: "Dempen lukte niet"))
        }
    }

    fun onKickParticipant(memberId: Int) {
        viewModelScope.launch {
            when (val result = voiceRepository.kick(channel.id, memberId)) {
                is ApiResult.Success -> loadVoiceChannel()
                is ApiResult.Failure -> _events.trySend(ChannelDetailEvent.Error(result.detail ?: "Verwijderen lukte niet"))
            }
        }
    }
}

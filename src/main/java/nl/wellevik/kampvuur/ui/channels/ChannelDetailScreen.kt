/*
 * Renders one channel's chat around `ChannelDetailViewModel`: screen data comes from its `uiState`
 * flow, one-off messages and file intents come from its `events` flow, and user actions go
 * straight to view-model methods. Remembered local state holds the draft text and decides which
 * overlay is open, and each overlay's dismiss callback resets it. Several `LaunchedEffect`s tie
 * the list to the view model: jumping to a message, resetting a highlight, loading older messages
 * while scrolling and reporting which items are visible. The list is laid out in reverse, so its
 * first items sit at the bottom, and pending sends are emitted before the confirmed messages.
 */
package nl.wellevik.kampvuur.ui.channels

import android.Manifest
import android.content.ActivityNotFoundException
import android.content.Intent
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material.icons.filled.AttachFile
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Gif
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Button
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import nl.wellevik.kampvuur.data.media.VideoCache
import nl.wellevik.kampvuur.data.voice.VoiceConnectionController
import nl.wellevik.kampvuur.network.dto.ChatMessageDto
import nl.wellevik.kampvuur.network.dto.SessionDto
import nl.wellevik.kampvuur.ui.channels.attachments.VideoAttachmentCard
import nl.wellevik.kampvuur.ui.channels.attachments.formatAttachmentSize
import nl.wellevik.kampvuur.ui.channels.attachments.isVideo
import nl.wellevik.kampvuur.ui.channels.attachments.mediaSoort
import nl.wellevik.kampvuur.ui.chat.DateSeparator
import nl.wellevik.kampvuur.ui.chat.GROUP_SPACING_BETWEEN
import nl.wellevik.kampvuur.ui.chat.GROUP_SPACING_WITHIN
import nl.wellevik.kampvuur.ui.chat.NietVerstuurdMenu
import nl.wellevik.kampvuur.ui.chat.QUICK_REACTION_EMOJI
import nl.wellevik.kampvuur.ui.chat.STANDAARD_VERHOUDING
import nl.wellevik.kampvuur.ui.chat.bubbleShape
import nl.wellevik.kampvuur.ui.chat.citaatTekst
import nl.wellevik.kampvuur.ui.chat.mediaKader
import nl.wellevik.kampvuur.ui.common.MascotErrorState
import nl.wellevik.kampvuur.ui.common.MascotLoadingHint
import nl.wellevik.kampvuur.ui.voice.VoiceChannelRow
import okhttp3.OkHttpClient

/**
 * De chat van één kanaal: top-balk (zoeken, instellingen), voice-rij, vastgepind bericht, open
 * polls, de berichten (nieuwste onderaan) met reacties, polls en bijlagen, wie er typt, en de
 * invoer met antwoord/bewerken en een bijlage.
 */
@OptIn(ExperimentalMaterial3Api::class, ExperimentalFoundationApi::class)
@Composable
fun ChannelDetailScreen(
    viewModel: ChannelDetailViewModel,
    voiceConnectionController: VoiceConnectionController,
    currentMember: SessionDto,
    autoDownloadClient: OkHttpClient,
    videoCache: VideoCache,
    onBack: () -> Unit,
    onOpenSettings: () -> Unit,
    bewerkbaar: Boolean,
    onBijlageFout: (Int, String) -> Unit,
    onAantalChanged: (Int) -> Unit,
    initialMessageId: Int?,
    onConsumedInitialMessageId: () -> Unit,
    onOpenZoeken: () -> Unit,
    onLinkTapped: (String) -> Unit,
    onOpenLid: (Int, String) -> Unit = { _, _ -> },
    onOpenBot: (Int) -> Unit = {},
) {
    // The `State` holder is kept as well as its delegated value, because the jump and highlight
    // helpers below receive the holder, which lets them read the current value rather than the one
    // at launch.
    val state = viewModel.uiState.collectAsState()
    val uiState by state
    val voiceState by voiceConnectionController.state.collectAsState()
    val context = LocalContext.current
    val snackbar = remember { SnackbarHostState() }
    val listState = rememberLazyListState()
    // The draft text lives here, not in the view model; each change is passed on through
    // `onInputChanged`, and it is cleared locally after sending or cancelling an edit.
    var invoer by remember { mutableStateOf("") }
    // Each of these values opens one overlay drawn at the end of this function while it is
    // non-null or true.
    var actiesVoor by remember { mutableStateOf<ChatMessageDto?>(null) }
    var mislukt by remember { mutableStateOf<PendingMessage?>(null) }
    var kiezerOpen by remember { mutableStateOf(false) }
    var pollOpen by remember { mutableStateOf(false) }
    var gifOpen by remember { mutableStateOf(false) }
    // Kept as a `MutableState` object instead of a delegate, because `ShowMessageInfoAction`
    // receives the holder itself and sets it.
    val infoVoor = remember { mutableStateOf<ChatMessageDto?>(null) }
    var ledenOpen by remember { mutableStateOf(false) }
    var bijlageOpen by remember { mutableStateOf<nl.wellevik.kampvuur.network.dto.AttachmentDto?>(null) }

    // Keyed on `Unit`, so collection starts once while the screen is in composition;
    // `showSnackbar` suspends until the snackbar is dismissed, so events are shown one after
    // another.
    LaunchedEffect(Unit) {
        viewModel.events.collect { event ->
            when (event) {
                is ChannelDetailEvent.Error -> snackbar.showSnackbar(event.message)
                is ChannelDetailEvent.Notice -> snackbar.showSnackbar(event.message)
                is ChannelDetailEvent.OpenFile -> try {
                    // `startActivity` throws `ActivityNotFoundException` when no installed app
                    // handles the intent; it is caught and shown as a snackbar instead of ending
                    // the app.
                    context.startActivity(event.intent)
                } catch (_: ActivityNotFoundException) {
                    snackbar.showSnackbar("Geen app gevonden om dit bestand te openen.")
                }
            }
        }
    }
    // Runs again only when `initialMessageId` changes; null returns at once.
    LaunchedEffect(initialMessageId) {
        val id = initialMessageId ?: return@LaunchedEffect
        viewModel.onJumpToMessage(id)
        // After the jump is requested, the caller is told the id is used, so it can clear it.
        onConsumedInitialMessageId()
    }
    // Restarts whenever `pendingJumpToMessageId` changes; the helper object is invoked with this
    // effect's coroutine scope.
    LaunchedEffect(uiState.pendingJumpToMessageId) { PendingJumpScroller(listState, viewModel, state)(this) }
    // Restarts whenever `highlightedMessageId` changes, again passing the helper the effect's
    // scope.
    LaunchedEffect(uiState.highlightedMessageId) { HighlightResetter(viewModel, state)(this) }
    // `snapshotFlow` emits the index of the last visible item each time it changes; with the
    // reversed layout that item is the topmost, oldest one on screen, so the collector can tell
    // how near the top of the loaded messages the user has scrolled.
    LaunchedEffect(listState) {
        snapshotFlow { listState.layoutInfo.visibleItemsInfo.lastOrNull()?.index }
            .collect(OlderMessagesCollector(viewModel, state))
    }
    // Emits the keys of all visible items, which are message ids for confirmed messages and
    // `pendingKey` values for sends still in flight.
    LaunchedEffect(listState) {
        snapshotFlow { listState.layoutInfo.visibleItemsInfo.map { it.key } }
            .collect(VisibleMessagesCollector(viewModel))
    }
    // Any file type; a null uri means the user backed out, and then nothing happens.
    val bijlageKiezer = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) viewModel.onAttachmentPicked(uri)
    }
    // Gallery picks feed the same attachment path as files; the request type is set where it is
    // launched.
    val galerij = rememberLauncherForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
        if (uri != null) viewModel.onAttachmentPicked(uri)
    }
    // De camera levert een foto; die gaat als bestand in de cache en dan als bijlage omhoog.
    val camera = rememberLauncherForActivityResult(ActivityResultContracts.TakePicturePreview()) { foto ->
        if (foto != null) {
            // The current time in milliseconds goes into the name, so successive photos get
            // separate files in the cache directory.
            val bestand = java.io.File(context.cacheDir, "camera-${System.currentTimeMillis()}.jpg")
            // `use` closes the stream even if compressing throws; the bitmap is written as JPEG at
            // quality 90.
            bestand.outputStream().use { foto.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, it) }
            // A file uri lets the camera photo take the same route as a picked file.
            viewModel.onAttachmentPicked(android.net.Uri.fromFile(bestand))
        }
    }
    // Voice only connects once `RECORD_AUDIO` is granted; a refusal does nothing.
    val micToestemming = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { ok ->
        if (ok) voiceConnectionController.connect(viewModel.channel.id, viewModel.channel.name)
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        modifier = Modifier.clickable { ledenOpen = true; viewModel.onLedenOpen() },
                    ) {
                        // Tapping the icon and name opens the member sheet and tells the view
                        // model, so its member data can be loaded.
                        ChannelIconGlyph(emoji = uiState.channelIcon, showIcon = uiState.channelHasVoice, size = 28.dp)
                        Text(uiState.channelName, maxLines = 1, overflow = TextOverflow.Ellipsis, modifier = Modifier.padding(start = 8.dp))
                    }
                },
                navigationIcon = {
                    IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Terug") }
                },
                actions = {
                    IconButton(onClick = onOpenZoeken) { Icon(Icons.Filled.Search, contentDescription = "Zoeken") }
                    IconButton(onClick = onOpenSettings) { Icon(Icons.Filled.Settings, contentDescription = "Instellingen") }
                },
            )
        },
        snackbarHost = { SnackbarHost(snackbar) },
    ) { padding ->
        Column(Modifier.padding(padding).fillMaxSize()) {
            // The voice row appears only when the channel has a voice channel; joining first asks
            // for the microphone permission.
            uiState.voiceChannel?.let { voice ->
                VoiceChannelRow(
                    channel = voice,
                    member = currentMember,
                    speeltNuPerLid = uiState.speeltNuPerLid,
                    connectionState = voiceState,
                    isJoining = voiceState is nl.wellevik.kampvuur.data.voice.VoiceConnectionState.Connecting,
                    onJoin = { micToestemming.launch(Manifest.permission.RECORD_AUDIO) },
                    onKick = viewModel::onKickParticipant,
                    onMute = viewModel::onMuteParticipant,
                    onTogglePtt = voiceConnectionController::setPushToTalkMode,
                    onMicKeyPressed = voiceConnectionController::setMicKeyPressed,
                    onScreenShare = voiceConnectionController::setScreenShareEnabled,
                )
            }
            // `getOrNull` turns an out-of-range `pinnedBarIndex` into no bar, e.g. index 2 with
            // two pinned messages shows nothing.
            val pin = uiState.pinnedMessages.getOrNull(uiState.pinnedBarIndex)
            if (pin != null && !uiState.pinnedBarCollapsed) {
                Surface(color = MaterialTheme.colorScheme.surfaceVariant, modifier = Modifier.fillMaxWidth()) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // Tapping the pinned text calls `onPinnedBarTap`; the close button only
                        // collapses the bar.
                        Text(
                            "📌 " + pin.body,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                            modifier = Modifier.weight(1f).clickable(onClick = viewModel::onPinnedBarTap).padding(12.dp),
                        )
                        IconButton(onClick = viewModel::onPinnedBarCollapse) { Icon(Icons.Filled.Close, contentDescription = "Inklappen") }
                    }
                }
            }
            // The summary area shows only when the state carries a summary.
            uiState.samenvatting?.let { SamenvattingVlak(it, viewModel::onSamenvattingOpen, viewModel::onSamenvattingKorter) }
            OpenPollStrip(polls = uiState.openPolls, onJumpToMessage = viewModel::onJumpToMessage)

            // `weight(1f)` gives the list all height left between the header rows and the input.
            Box(Modifier.weight(1f).fillMaxWidth()) {
                when {
                    // The loading and error placeholders replace the list only while no messages
                    // are loaded; once messages exist, the list stays visible during a reload or
                    // after an error.
                    uiState.isLoading && uiState.messages.isEmpty() ->
                        MascotLoadingHint(Modifier.align(Alignment.Center))
                    uiState.error != null && uiState.messages.isEmpty() ->
                        MascotErrorState(message = uiState.error ?: "", onRetry = viewModel::onRetry, modifier = Modifier.align(Alignment.Center))
                    else -> BerichtenLijst(
                        uiState = uiState,
                        currentMemberId = currentMember.id,
                        listState = listState,
                        onAanraken = { actiesVoor = it },
                        onReactie = viewModel::onToggleReaction,
                        onPollStem = { id, opties -> viewModel.onVotePoll(id, 0, opties) },
                        onPollSluiten = viewModel::onClosePoll,
                        onPollHeropenen = viewModel::onReopenPoll,
                        magBeheren = currentMember.role == "admin",
                        onBijlage = { bijlageOpen = it },
                        onMislukt = { mislukt = it },
                        onLinkTapped = onLinkTapped,
                        onAfzender = { b -> b.botId?.let(onOpenBot) ?: b.memberId?.let { onOpenLid(it, b.memberName ?: "") } },
                    )
                }
            }
            // Shows who is typing, just above the input.
            TypingIndicatorRow(uiState.typingMemberNames)

            // Non-members get a join button instead of the input, disabled while a membership
            // change runs; members see the input only when `bewerkbaar` is true, otherwise there
            // is no input row.
            if (!uiState.channelLid) {
                Row(Modifier.fillMaxWidth().padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
                    Text("Je bent geen lid van dit kanaal.", modifier = Modifier.weight(1f))
                    Button(onClick = viewModel::onMeedoen, enabled = !uiState.lidmaatschapBezig) { Text("Meedoen") }
                }
            } else if (bewerkbaar) {
                // Sending edits the message being edited or sends a new one, and clears the draft
                // at once without waiting for the result.
                Invoer(
                    uiState = uiState,
                    tekst = invoer,
                    onTekst = { invoer = it; viewModel.onInputChanged(it) },
                    onBijlageKiezen = { kiezerOpen = true },
                    onGifKiezen = { gifOpen = true },
                    onVersturen = {
                        val bewerkt = uiState.editingMessage
                        if (bewerkt != null) viewModel.onEditMessage(bewerkt.id, invoer) else viewModel.onSend(invoer)
                        invoer = ""
                    },
                    onAntwoordWeg = viewModel::onCancelReply,
                    onBewerkenWeg = { viewModel.onCancelEdit(); invoer = "" },
                    onBijlageWeg = viewModel::onRemovePendingAttachment,
                    onUploadStoppen = viewModel::onCancelAttachmentUpload,
                )
            }
        }
    }

    // Long-pressing a message opens this menu; editing is decided by `canEdit`, deleting is
    // allowed on your own messages or with the "admin" role.
    actiesVoor?.let { bericht ->
        BerichtActies(
            bericht = bericht,
            magBewerken = viewModel.canEdit(bericht),
            magVerwijderen = bericht.memberId == currentMember.id || currentMember.role == "admin",
            onSluiten = { actiesVoor = null },
            onReactie = { viewModel.onToggleReaction(bericht.id, it) },
            onAntwoorden = { viewModel.onReplyTo(bericht) },
            onBewerken = { viewModel.onStartEdit(bericht); invoer = bericht.body },
            onVerwijderen = { viewModel.onDeleteMessage(bericht.id) },
            onPinnen = { viewModel.onTogglePin(bericht) },
            onInfo = ShowMessageInfoAction(bericht, infoVoor),
        )
    }
    // The info dialog stays open until its close button or a dismiss clears `infoVoor`.
    infoVoor.value?.let { BerichtInfoDialoog(viewModel, it, onSluiten = { infoVoor.value = null }) }
    // Picking a GIF closes the sheet before handing the choice to the view model.
    if (gifOpen) {
        GifPickerSheet(viewModel.chatRepository, onDismiss = { gifOpen = false }, onGekozen = { gifOpen = false; viewModel.onGifGekozen(it) })
    }
    // Each choice closes the sheet first, then launches the matching picker or opens the poll
    // sheet.
    if (kiezerOpen) {
        AttachmentPickerSheet(
            onDismiss = { kiezerOpen = false },
            onPickCamera = { kiezerOpen = false; camera.launch(null) },
            onPickGallery = {
                kiezerOpen = false
                galerij.launch(androidx.activity.result.PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageAndVideo))
            },
            onPickFile = { kiezerOpen = false; bijlageKiezer.launch("*/*") },
            onPickPoll = { kiezerOpen = false; pollOpen = true },
        )
    }
    // The member sheet reads its data from the current `uiState`, so it updates as membership
    // changes.
    if (ledenOpen) {
        ChannelLedenSheet(
            uiState = uiState,
            alleGroepsleden = uiState.members,
            meedoen = uiState.lidmaatschapBezig,
            onMeedoen = viewModel::onMeedoen,
            onStoppen = viewModel::onStoppen,
            onToevoegen = viewModel::onLidToevoegen,
            onVerwijderen = viewModel::onLidVerwijderen,
            onDismiss = { ledenOpen = false },
        )
    }
    // The poll sheet hands its input straight to `onCreatePoll`.
    if (pollOpen) {
        PollCreateSheet(
            channelName = uiState.channelName,
            onDismiss = { pollOpen = false },
            onCreate = viewModel::onCreatePoll,
        )
    }
    // Een bijlage opent in de mediakijker; video's en bestanden kunnen daaruit elders open.
    bijlageOpen?.let { b ->
        nl.wellevik.kampvuur.ui.common.media.MediaKijker(
            items = listOf(
                nl.wellevik.kampvuur.ui.common.media.MediaKijkerItem(
                    nl.wellevik.kampvuur.ui.common.media.MediaBron.Web(nl.wellevik.kampvuur.data.util.absoluteUrl(b.url)),
                    b.mediaSoort(),
                    naam = b.originalName,
                    bytes = b.sizeBytes,
                ),
            ),
            okHttpClient = autoDownloadClient,
            onDismiss = { bijlageOpen = null },
            videoCache = videoCache,
            onOpenElders = { viewModel.onOpenAttachmentElsewhere(b) },
            downloadVoortgang = uiState.attachmentDownloadProgress,
        )
    }
    // Actions work by the pending message's `localId`; each choice also clears `mislukt`, which
    // closes the menu.
    mislukt?.let { pending ->
        NietVerstuurdMenu(
            tekst = pending.body,
            onDismiss = { mislukt = null },
            onOpnieuw = { viewModel.onRetrySend(pending.localId); mislukt = null },
            onWeggooien = { viewModel.onDiscardPending(pending.localId); mislukt = null },
        )
    }
}

/** Nieuwste onderaan: eerst de eigen berichten die nog onderweg zijn, dan de bevestigde. */
@OptIn(ExperimentalFoundationApi::class)
@Composable
private fun BerichtenLijst(
    uiState: ChannelDetailUiState,
    currentMemberId: Int,
    listState: androidx.compose.foundation.lazy.LazyListState,
    onAanraken: (ChatMessageDto) -> Unit,
    onReactie: (Int, String) -> Unit,
    onPollStem: (Int, List<Int>) -> Unit,
    onPollSluiten: (Int, Int) -> Unit,
    onPollHeropenen: (Int, Int) -> Unit,
    magBeheren: Boolean,
    onBijlage: (nl.wellevik.kampvuur.network.dto.AttachmentDto) -> Unit,
    onMislukt: (PendingMessage) -> Unit,
    onLinkTapped: (String) -> Unit,
    onAfzender: (ChatMessageDto) -> Unit,
) {
    // Recomputed only when either list changes; the map is keyed by message id for confirmed
    // messages and by `pendingKey` for pending ones, matching the item keys below.
    val groepen = remember(uiState.messages, uiState.pendingMessages) {
        buildGroupFlags(uiState.messages, uiState.pendingMessages, currentMemberId)
    }
    // `reverseLayout` puts the first item at the bottom, so the pending sends emitted first sit
    // below the confirmed messages, and `messages[0]` ends up just above them.
    LazyColumn(state = listState, reverseLayout = true, modifier = Modifier.fillMaxSize().padding(horizontal = 12.dp)) {
        // The pending list is reversed so its last entry is drawn at the very bottom; a missing
        // group entry falls back to a bubble that both starts and ends a group.
        items(uiState.pendingMessages.reversed(), key = { pendingKey(it.localId) }) { p ->
            val flags = groepen[pendingKey(p.localId)] ?: GroupFlags(startsGroup = true, endsGroup = true)
            // Only failed sends are tappable, and tapping opens the failed-send menu.
            Bubbel(
                mijn = true,
                flags = flags,
                afzender = null,
                modifier = Modifier.clickable(enabled = p.status == SendStatus.FAILED) { onMislukt(p) },
            ) {
                Text(p.body)
                Text(
                    if (p.status == SendStatus.FAILED) "Niet verstuurd — tik voor opties" else "Versturen…",
                    fontSize = 11.sp,
                    color = if (p.status == SendStatus.FAILED) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        }
        // Items are keyed by message id, so a bubble keeps its place and state when new messages
        // arrive.
        items(uiState.messages.size, key = { uiState.messages[it].id }) { i ->
            val bericht = uiState.messages[i]
            // A message counts as your own when its `memberId` matches the current member.
            val mijn = bericht.memberId == currentMemberId
            // A message with no group entry is drawn as a standalone bubble.
            val flags = groepen[bericht.id] ?: GroupFlags(startsGroup = true, endsGroup = true)
            Column {
                // In this list `i + 1` is the older neighbour; a date separator goes above a
                // message whose local date differs from it, e.g. a message at 00:05 after one at
                // 23:50 the day before, and above the oldest loaded message.
                val ouder = uiState.messages.getOrNull(i + 1)
                if (ouder == null || nl.wellevik.kampvuur.data.util.localDateInDeviceZone(ouder.createdAt) !=
                    nl.wellevik.kampvuur.data.util.localDateInDeviceZone(bericht.createdAt)
                ) DateSeparator(bericht.createdAt)
                // The "Nieuw" marker sits above the bubble whose id equals
                // `unreadDividerMessageId`.
                if (uiState.unreadDividerMessageId == bericht.id) {
                    Text("Nieuw", color = MaterialTheme.colorScheme.primary, fontSize = 12.sp, modifier = Modifier.fillMaxWidth().padding(4.dp))
                }
                // The sender name appears only at the start of someone else's group, with the bot
                // name taking precedence; a long press opens the actions except on deleted
                // messages.
                Bubbel(
                    mijn = mijn,
                    flags = flags,
                    afzender = if (flags.startsGroup && !mijn) bericht.botName ?: bericht.memberName else null,
                    gemarkeerd = uiState.highlightedMessageId == bericht.id,
                    onAfzender = { onAfzender(bericht) },
                    modifier = Modifier.combinedClickable(onClick = {}, onLongClick = { if (!bericht.deleted) onAanraken(bericht) }),
                ) {
                    // A reply shows a one-line quote of the replied message's excerpt.
                    bericht.replyTo?.let { Text("↪ " + citaatTekst(it.excerpt), fontSize = 12.sp, maxLines = 1, overflow = TextOverflow.Ellipsis) }
                    val poll = bericht.poll
                    // Order matters: a deleted message shows only the notice, even if it holds a
                    // poll; otherwise a poll replaces the text.
                    when {
                        bericht.deleted -> Text("Dit bericht is verwijderd", fontSize = 13.sp, color = MaterialTheme.colorScheme.onSurfaceVariant)
                        // Sender and admins may close or reopen the poll.
                        poll != null -> PollCard(
                            question = bericht.body,
                            poll = poll,
                            canManage = mijn || magBeheren,
                            onVote = { onPollStem(bericht.id, it) },
                            onClose = { onPollSluiten(bericht.id, poll.id) },
                            onReopen = { onPollHeropenen(bericht.id, poll.id) },
                        )
                        else -> {
                            // A shared track shows its artist and title, joined only from the
                            // parts that are present.
                            val nummer = bericht.sharedTrack
                            nummer?.let { Text("🎵 " + listOfNotNull(it.artist, it.title).joinToString(" — "), fontWeight = FontWeight.SemiBold) }
                            // The body is hidden when it is the automatically generated caption
                            // for the shared track, to avoid showing the same song twice.
                            if (bericht.body.isNotEmpty() && (nummer == null || !isAutoGeneratedTrackCaption(bericht.body, nummer))) LinkTekst(bericht.body, onLinkTapped)
                        }
                    }
                    // Videos get a playable card within a fixed frame; any other file is a
                    // tappable line with its name and size.
                    bericht.attachment?.let { b ->
                        if (b.isVideo()) VideoAttachmentCard(
                            b.originalName, b.sizeBytes, onPlay = { onBijlage(b) },
                            Modifier.padding(top = 4.dp).mediaKader(STANDAARD_VERHOUDING, maxBreedte = 240.dp),
                        ) else Text(
                            "📎 ${b.originalName} (${formatAttachmentSize(b.sizeBytes)})",
                            color = MaterialTheme.colorScheme.primary,
                            modifier = Modifier.clickable { onBijlage(b) }.padding(top = 4.dp),
                        )
                    }
                    // The "bewerkt" mark is hidden on deleted messages.
                    if (bericht.editedAt != null && !bericht.deleted) Text("bewerkt", fontSize = 10.sp, color = MaterialTheme.colorScheme.onSurfaceVariant)
                }
                // Reaction chips sit on the same side as the bubble; tapping one toggles your
                // reaction with that emoji.
                if (bericht.reactions.isNotEmpty()) {
                    Row(
                        Modifier.fillMaxWidth().padding(top = 2.dp),
                        horizontalArrangement = if (mijn) Arrangement.End else Arrangement.Start,
                    ) {
                        bericht.reactions.forEach { r ->
                            Text(
                                "${r.emoji} ${r.count}",
                                fontSize = 12.sp,
                                modifier = Modifier
                                    .padding(end = 4.dp)
                                    .background(MaterialTheme.colorScheme.surfaceVariant, MaterialTheme.shapes.small)
                                    .clickable { onReactie(bericht.id, r.emoji) }
                                    .padding(horizontal = 6.dp, vertical = 2.dp),
                            )
                        }
                    }
                }
            }
        }
    }
}

/** Tekst met tikbare links. */
@Composable
private fun LinkTekst(tekst: String, onLinkTapped: (String) -> Unit) {
    // Only the first http or https link is used, taken up to the next whitespace, and the whole
    // text becomes tappable for it; text without a link is not clickable.
    val url = Regex("https?://\\S+").find(tekst)?.value
    Text(
        tekst,
        modifier = if (url != null) Modifier.clickable { onLinkTapped(url) } else Modifier,
    )
}

/**
 * Draws one chat bubble: right-aligned in the primary container colour for your own messages,
 * left-aligned otherwise, with an optional tappable sender name above it.
 */
@Composable
private fun Bubbel(
    mijn: Boolean,
    flags: GroupFlags,
    afzender: String?,
    modifier: Modifier = Modifier,
    gemarkeerd: Boolean = false,
    onAfzender: () -> Unit = {},
    inhoud: @Composable () -> Unit,
) {
    val kleuren = MaterialTheme.colorScheme
    // A bubble that starts a group gets the larger gap above it, so groups stand apart.
    Column(
        Modifier.fillMaxWidth().padding(top = if (flags.startsGroup) GROUP_SPACING_BETWEEN else GROUP_SPACING_WITHIN),
        horizontalAlignment = if (mijn) Alignment.End else Alignment.Start,
    ) {
        if (afzender != null) {
            Text(afzender, fontSize = 12.sp, fontWeight = FontWeight.SemiBold, color = kleuren.primary, modifier = Modifier.clickable(onClick = onAfzender))
        }
        // The shape follows whether this bubble ends its group; the caller's modifier comes after
        // the width limit, so its click handlers apply to the bubble surface only.
        Surface(
            shape = bubbleShape(isMine = mijn, isLastInGroup = flags.endsGroup),
            color = when {
                // Highlighting overrides the own-message colour.
                gemarkeerd -> kleuren.tertiaryContainer
                mijn -> kleuren.primaryContainer
                else -> kleuren.surfaceVariant
            },
            modifier = Modifier.widthIn(max = 320.dp).then(modifier),
        ) {
            Column(Modifier.padding(horizontal = 12.dp, vertical = 8.dp)) { inhoud() }
        }
    }
}

/** De gemiste berichten: eerst de banner, na "Samenvatting" de tekst met "Korter" zolang dat kan. */
@Composable
private fun SamenvattingVlak(samenvatting: nl.wellevik.kampvuur.network.dto.SamenvattingOut, onOpen: () -> Unit, onKorter: () -> Unit) {
    // With neither blocks nor a headline there is nothing to list, so only the banner is drawn.
    if (samenvatting.blokken.isEmpty() && samenvatting.regel == null) {
        SamenvattingBanner(samenvatting, onOpen = onOpen)
        return
    }
    Surface(color = MaterialTheme.colorScheme.surfaceVariant, modifier = Modifier.fillMaxWidth()) {
        Column(Modifier.padding(horizontal = 12.dp, vertical = 4.dp)) {
            samenvatting.regel?.let { Text(it, fontWeight = FontWeight.SemiBold, fontSize = 13.sp) }
            samenvatting.blokken.forEach { Text(it.tekst, fontSize = 13.sp) }
            // "Korter" appears only while `canShowKorterButton` allows it for this summary.
            if (canShowKorterButton(samenvatting)) TextButton(onClick = onKorter) { Text("Korter") }
        }
    }
}

/**
 * The composer: bars for reply, edit, attachment and upload progress, each with its own close
 * action, above the input row.
 */
@Composable
private fun Invoer(
    uiState: ChannelDetailUiState,
    tekst: String,
    onTekst: (String) -> Unit,
    onBijlageKiezen: () -> Unit,
    onGifKiezen: () -> Unit,
    onVersturen: () -> Unit,
    onAntwoordWeg: () -> Unit,
    onBewerkenWeg: () -> Unit,
    onBijlageWeg: () -> Unit,
    onUploadStoppen: () -> Unit,
) {
    Column(Modifier.fillMaxWidth()) {
        // The reply bar shows the member name, else the bot name, else nothing before the quoted
        // body.
        uiState.replyingTo?.let { InvoerBalk("Antwoord op ${it.memberName ?: it.botName ?: ""}: ${it.body}", onAntwoordWeg) }
        uiState.editingMessage?.let { InvoerBalk("Bericht bewerken", onBewerkenWeg) }
        uiState.pendingAttachment?.let { InvoerBalk("📎 ${it.originalName}", onBijlageWeg) }
        if (uiState.isUploadingAttachment) {
            // The progress fraction becomes a whole percentage, cut off rather than rounded, e.g.
            // 0.427 shows " 42%"; without a value no number is shown.
            val procent = uiState.attachmentUploadProgress?.let { " ${(it * 100).toInt()}%" } ?: ""
            InvoerBalk("Bijlage uploaden…$procent", onUploadStoppen)
        }
        Row(Modifier.fillMaxWidth().padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
            // Attachments and GIFs can't be added during an upload or while editing.
            IconButton(onClick = onBijlageKiezen, enabled = !uiState.isUploadingAttachment && uiState.editingMessage == null) {
                Icon(Icons.Filled.AttachFile, contentDescription = "Bijlage")
            }
            IconButton(onClick = onGifKiezen, enabled = !uiState.isUploadingAttachment && uiState.editingMessage == null) {
                Icon(Icons.Filled.Gif, contentDescription = "GIF")
            }
            OutlinedTextField(
                value = tekst,
                onValueChange = onTekst,
                placeholder = { Text("Bericht") },
                modifier = Modifier.weight(1f),
                maxLines = 5,
            )
            // Sending is allowed with non-blank text, or with only an attachment when not editing,
            // e.g. blank text plus an attachment still enables it.
            IconButton(
                onClick = onVersturen,
                enabled = tekst.isNotBlank() || (uiState.pendingAttachment != null && uiState.editingMessage == null),
            ) {
                Icon(Icons.AutoMirrored.Filled.Send, contentDescription = "Versturen")
            }
        }
    }
}

/**
 * One closable bar in the composer: a single line of text, shortened with an ellipsis.
 */
@Composable
private fun InvoerBalk(tekst: String, onWeg: () -> Unit) {
    Surface(color = MaterialTheme.colorScheme.surfaceVariant, modifier = Modifier.fillMaxWidth()) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(tekst, maxLines = 1, overflow = TextOverflow.Ellipsis, fontSize = 13.sp, modifier = Modifier.weight(1f).padding(horizontal = 12.dp))
            IconButton(onClick = onWeg) { Icon(Icons.Filled.Close, contentDescription = "Weg") }
        }
    }
}

/** Het menu bij lang indrukken: snelle reacties en de acties die dit bericht toelaat. */
@Composable
private fun BerichtActies(
    bericht: ChatMessageDto,
    magBewerken: Boolean,
    magVerwijderen: Boolean,
    onSluiten: () -> Unit,
    onReactie: (String) -> Unit,
    onAntwoorden: () -> Unit,
    onBewerken: () -> Unit,
    onVerwijderen: () -> Unit,
    onPinnen: () -> Unit,
    onInfo: () -> Unit,
) {
    val klembord = LocalClipboardManager.current
    // Wraps an action so the menu closes after it runs.
    fun klaar(actie: () -> Unit) = { actie(); onSluiten() }
    // Always expanded: the menu shows while the caller keeps it in composition and hides when
    // `actiesVoor` is cleared.
    DropdownMenu(expanded = true, onDismissRequest = onSluiten) {
        Row(Modifier.padding(horizontal = 8.dp)) {
            QUICK_REACTION_EMOJI.forEach { e ->
                TextButton(onClick = klaar { onReactie(e) }) { Text(e, fontSize = 18.sp) }
            }
        }
        DropdownMenuItem(text = { Text("Beantwoorden") }, onClick = klaar(onAntwoorden))
        if (magBewerken) DropdownMenuItem(text = { Text("Bewerken") }, onClick = klaar(onBewerken))
        // The label follows `pinnedAt`: unpinned messages offer pinning, pinned ones unpinning.
        DropdownMenuItem(text = { Text(if (bericht.pinnedAt == null) "Vastpinnen" else "Losmaken") }, onClick = klaar(onPinnen))
        // Copies the raw message body as plain text.
        DropdownMenuItem(text = { Text("Kopiëren") }, onClick = klaar { klembord.setText(AnnotatedString(bericht.body)) })
        DropdownMenuItem(text = { Text("Info") }, onClick = klaar(onInfo))
        if (magVerwijderen) DropdownMenuItem(text = { Text("Verwijderen") }, onClick = klaar(onVerwijderen))
    }
}

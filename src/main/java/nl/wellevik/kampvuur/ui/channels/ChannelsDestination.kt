/*
 * Composes the channels tab, switching between the caller's list content and one open channel. An
 * open channel shows either the chat or, while its spoiler gate is closed, the gate screen. The
 * chat, gate, search and settings screens each get a view model keyed by channel id, so every
 * channel keeps its own instance. Channel state comes from ChannelsViewModel.uiState and flows
 * into the chat, and membership and settings changes flow back into that list view model.
 * Deep-link ids wait until the list can resolve them, and the first opened channel can trigger a
 * one-time notification permission explainer.
 */
package nl.wellevik.kampvuur.ui.channels

import android.Manifest
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.compose.viewModel
import kotlinx.coroutines.flow.map
import nl.wellevik.kampvuur.deel.DeelDoel
import nl.wellevik.kampvuur.deeplink.DeepLinkHandler
import nl.wellevik.kampvuur.deeplink.DeepLinkTarget
import nl.wellevik.kampvuur.di.AppContainer
import nl.wellevik.kampvuur.network.dto.ChannelDto
import nl.wellevik.kampvuur.network.dto.SessionDto
import nl.wellevik.kampvuur.ui.channels.zoeken.ChannelZoekPaneel
import nl.wellevik.kampvuur.ui.channels.zoeken.ChannelZoekViewModel

/**
 * De Kanalen-tab: de kanaal-lijst, of de chat van [openChannel] met de bijbehorende
 * dialogen en panelen.
 */
@Composable
fun ChannelsDestination(
    container: AppContainer,
    member: SessionDto,
    viewModel: ChannelsViewModel,
    openChannel: ChannelDto?,
    onOpenChannel: (ChannelDto) -> Unit,
    onCloseChannel: () -> Unit,
    showCreateDialog: Boolean,
    onShowCreateDialogChange: (Boolean) -> Unit,
    bewerkbaar: Boolean = true,
    /** Kanaal waarheen open moet (uit een deep link), of null. */
    initialChannelId: Int? = null,
    onConsumedInitialChannelId: () -> Unit = {},
    /** Bericht in dát kanaal uit een deep link, of null. */
    initialMessageId: Int? = null,
    onConsumedInitialMessageId: () -> Unit = {},
    /** Bijlage-fout van dít kanaal, aan de host. */
    onBijlageFout: (Int, String) -> Unit = { _, _ -> },
    onAantalChanged: (Int) -> Unit = {},
    /** Profiel van de afzender van een bericht: een lid (id, naam) of een bot. */
    onOpenLid: (Int, String) -> Unit = { _, _ -> },
    onOpenBot: (Int) -> Unit = {},
    /** Wat getoond wordt zolang er geen kanaal open is. */
    lijstInhoud: @Composable () -> Unit,
) {
    // Het kanaal waarvan de instellingen open staan, of null.
    val showSettingsFor = remember { mutableStateOf<ChannelDto?>(null) }
    // Not keyed to a channel, so it can stay true across channel switches; the panel below only
    // appears while a channel is open and its spoiler gate is open.
    var zoekenOpen by remember { mutableStateOf(false) }

    // Bij het eerste geopende kanaal wordt eenmalig om meldingstoestemming gevraagd; ontbreekt die,
    // dan verschijnt eerst een uitleg.
    val appContext = LocalContext.current
    var toonUitleg by remember { mutableStateOf(false) }
    val vraagToestemming =
        rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { }
    // Collected as Compose state, so the effect below sees the persisted prompted flag and stops
    // asking once it is set.
    val vroegAl by container.notificationPermissionRepository.hasPrompted.collectAsState()
    // Keyed on openChannel, so this runs again whenever the open channel changes or closes, but
    // returns early until a channel is open and the flag is still unset.
    LaunchedEffect(openChannel) {
        if (openChannel == null || vroegAl) return@LaunchedEffect
        // Marked before the SDK check, so a device below API 33 is also recorded as prompted and
        // never re-enters this path.
        container.notificationPermissionRepository.markPrompted()
        // POST_NOTIFICATIONS is a runtime permission only from Android 13 (API 33), so older
        // versions need no request.
        if (Build.VERSION.SDK_INT < 33) return@LaunchedEffect
        if (ContextCompat.checkSelfPermission(
                appContext, Manifest.permission.POST_NOTIFICATIONS,
            ) == PackageManager.PERMISSION_GRANTED) return@LaunchedEffect
        // Reached only on API 33+ with the permission not yet granted and no earlier prompt.
        toonUitleg = true
    }

    // Both handlers can be enabled together; the later-registered settings handler takes
    // precedence, so back closes settings first and only a second back closes the channel.
    BackHandler(enabled = openChannel != null) {
        viewModel.onChannelClosed()
        onCloseChannel()
    }
    BackHandler(enabled = showSettingsFor.value != null) {
        showSettingsFor.value = null
    }

    // Een kanaal uit een deep link opent zodra de lijst het kent; kan de lijst er uitspraak over
    // doen zonder het te vinden, dan vervallen kanaal en bericht.
    val uiState by viewModel.uiState.collectAsState()
    // Re-runs when the pending id, the list or the loading flag changes, so an id that arrives
    // before the list has loaded is retried once data comes in.
    LaunchedEffect(initialChannelId, uiState.channels, uiState.isLoading) {
        val id = initialChannelId ?: return@LaunchedEffect
        val doel = findDeepLinkTarget(uiState.channels, id)
        if (doel != null) {
            // The switch only happens when shouldSwitchToDeepLinkChannel, given the open channel
            // id (or null) and the target id, allows it.
            if (shouldSwitchToDeepLinkChannel(openChannel?.id, doel.id)) {
                viewModel.onChannelOpened(doel.id)
                onOpenChannel(doel)
            }
            // Only the channel id is consumed here; initialMessageId stays set so the chat screen
            // can still jump to that message.
            onConsumedInitialChannelId()
        } else if (uiState.kanUitspraakDoenOverKanalen()) {
            // Both ids are dropped together, so a message id for an unknown channel is not applied
            // to a later channel.
            onConsumedInitialChannelId()
            onConsumedInitialMessageId()
        }
    }

    // [standen] volgt de spoilerpoort live; [dicht] levert de beginwaarde.
    val spoilerDicht by key(openChannel?.id) {
        // The key and remember both depend on the channel id, so switching channels builds a fresh
        // mapped flow instead of reading the previous channel's gate.
        remember(openChannel?.id) {
            container.spoilerpoort.standen.map { it[openChannel?.id]?.dicht == true }
        }.collectAsState(initial = openChannel != null && container.spoilerpoort.dicht(openChannel.id))
    }

    if (openChannel == null) {
        lijstInhoud()
    } else {
        // An open gate shows the chat; a closed gate shows the spoiler gate screen in the else
        // branch.
        if (!spoilerDicht) {
            // Eigen ViewModel per kanaal, via de sleutel.
            val detailViewModel: ChannelDetailViewModel =
                viewModel(
                    key = "channel-detail-${openChannel.id}",
                    factory = object : ViewModelProvider.Factory {
                        // The factory always builds ChannelDetailViewModel and casts it to the
                        // requested T, which needs the unchecked cast.
                        @Suppress("UNCHECKED_CAST")
                        override fun <T : ViewModel> create(modelClass: Class<T>): T =
                            ChannelDetailViewModel(
                                chatRepository = container.chatRepository,
                                membersRepository = container.membersRepository,
                                membershipRepository = container.channelLidmaatschapRepository,
                                voiceRepository = container.voiceRepository,
                                presenceApi = container.presenceApi,
                                channelNotificationsRepository =
                                    container.channelNotificationsRepository,
                                summaryRepository = container.samenvattingRepository,
                                pushNotificationCanceller =
                                    container.pushNotificationCanceller,
                                downloadRepository = container.attachmentDownloadRepository,
                                mediaShrinker = container.mediaShrinker,
                                uploadManager = container.attachmentUploadManager,
                                connectivityObserver = container.connectivityObserver,
                                chatBerichtenCache = container.chatBerichtenCache,
                                verzendWachtrij = container.verzendWachtrij,
                                spoilerpoort = container.spoilerpoort,
                                appVoorgrond = container.appVoorgrond.actief,
                                channel = openChannel,
                                currentMemberId = member.id,
                            ) as T
                    },
                )
            // Keyed on the view model instance, so this runs each time this chat enters
            // composition, including when a retained view model is reused after returning to the
            // channel.
            LaunchedEffect(detailViewModel) { detailViewModel.onReopened(openChannel) }
            // Een via het systeem gedeelde bijlage voor dit kanaal wordt als bijlage gekozen.
            LaunchedEffect(openChannel.id) {
                // neemVoor takes the shared attachment stored for this channel target, and a null
                // result means nothing was shared for this channel.
                val geladen = container.gedeeldeBijlage.neemVoor(DeelDoel.Kanaal(openChannel.id))
                if (geladen != null) detailViewModel.onAttachmentPicked(Uri.parse(geladen.uri))
            }
            // Verdwijnt het scherm, dan hoort het ViewModel dat.
            DisposableEffect(detailViewModel) {
                // Fires when the chat leaves composition (channel closed, gate closed, another
                // channel opened) or when the view model instance changes.
                onDispose { detailViewModel.onSchermGesloten() }
            }
            // Lidmaatschapswijzigingen uit de chat gaan naar de kanaal-lijst.
            LaunchedEffect(detailViewModel) {
                // Collection lasts while this effect is active, so membership changes are
                // forwarded only while the chat is shown.
                detailViewModel.lidmaatschapWijzigingen.collect { wijziging ->
                    viewModel.onLidmaatschapGewijzigd(
                        wijziging.channelId,
                        wijziging.lid,
                        wijziging.aantalLeden,
                    )
                }
            }
            // Houd de chat bij met de nieuwste versie van het kanaal uit de lijst.
            LaunchedEffect(uiState.channels) {
                // If the open channel is no longer in the list, nothing is pushed and the chat
                // keeps its last version.
                uiState.channels
                    .firstOrNull { it.id == openChannel.id }
                    ?.let(detailViewModel::onChannelUpdated)
            }
            // Its onBack closes through viewModel.onChannelClosed and then onCloseChannel, in the
            // same order as the system back handler above.
            ChannelDetailScreen(
                viewModel = detailViewModel,
                voiceConnectionController = container.voiceConnectionController,
                currentMember = member,
                autoDownloadClient = container.okHttpClient,
                videoCache = container.videoCache,
                onBack = { viewModel.onChannelClosed(); onCloseChannel() },
                onOpenSettings = { showSettingsFor.value = openChannel },
                bewerkbaar = bewerkbaar,
                onBijlageFout = onBijlageFout,
                onAantalChanged = onAantalChanged,
                initialMessageId = initialMessageId,
                onConsumedInitialMessageId = onConsumedInitialMessageId,
                onOpenZoeken = { zoekenOpen = true },
                onLinkTapped = { url ->
                    DeepLinkHandler.handleTappedLink(appContext, container, url)
                },
                onOpenLid = onOpenLid,
                onOpenBot = onOpenBot,
            )
        } else {
            // The key prefix differs from the chat's, so the gate and chat view models of the same
            // channel never share an instance.
            val spoilerVm: SpoilerpoortViewModel = viewModel(
                key = "spoilerpoort-${openChannel.id}",
                factory = object : ViewModelProvider.Factory {
                    @Suppress("UNCHECKED_CAST")
                    override fun <T : ViewModel> create(modelClass: Class<T>): T =
                        SpoilerpoortViewModel(
                            repository = container.spoilerwachtRepository,
                            kanaalId = openChannel.id,
                        ) as T
                },
            )
            // Runs once each time the gate branch enters composition, so reopening the channel
            // while it is gated calls onHeropend again.
            LaunchedEffect(Unit) { spoilerVm.onHeropend() }
            SpoilerpoortScherm(
                viewModel = spoilerVm,
                kanaalNaam = openChannel.name,
                onTerug = { viewModel.onChannelClosed(); onCloseChannel() },
                onGeopend = viewModel::onSpoilerpoortGeopend,
            )
        }
    }

    // Search is shown only over an open channel whose gate is open, never over the gate screen or
    // the list.
    if (openChannel != null && zoekenOpen && !spoilerDicht) {
        val zoekViewModel: ChannelZoekViewModel = viewModel(
            key = "channel-zoeken-${openChannel.id}",
            factory = object : ViewModelProvider.Factory {
                @Suppress("UNCHECKED_CAST")
                override fun <T : ViewModel> create(modelClass: Class<T>): T =
                    ChannelZoekViewModel(container.chatZoekBeleid, openChannel.id) as T
            },
        )
        // Choosing a result closes the panel and sets pendingDeepLinkTarget instead of scrolling
        // directly, so the jump goes through the deep-link handling with the channel and message
        // ids.
        ChannelZoekPaneel(
            viewModel = zoekViewModel,
            kanaalNaam = openChannel.name,
            onSluiten = { zoekenOpen = false },
            onOpenBericht = { kanaalId, berichtId ->
                zoekenOpen = false
                container.pendingDeepLinkTarget.value = DeepLinkTarget.Kanaal(kanaalId, berichtId)
            },
        )
    }

    // Visibility belongs to the host; closing only reports false back through
    // onShowCreateDialogChange.
    if (showCreateDialog) {
        ChannelAanmakenDialog(
            onAanmaken = viewModel::onCreate,
            onSluiten = { onShowCreateDialogChange(false) },
        )
    }

    // Holds the channel as it was when settings were opened, so later list updates do not reach
    // this value until settings are opened again.
    showSettingsFor.value?.let { settingsChannel ->
        val canManageProfile = member.role == "admin" ||
            settingsChannel.createdByMemberId == member.id
        val isAdmin = member.role == "admin"
        // Both flags are passed only when the view model is first created under this key, so a
        // role change during the session does not reach an existing instance.
        val settingsViewModel: ChannelSettingsViewModel =
            viewModel(
                key = "channel-settings-${settingsChannel.id}",
                factory = object : androidx.lifecycle.ViewModelProvider.Factory {
                    @Suppress("UNCHECKED_CAST")
                    override fun <T : androidx.lifecycle.ViewModel> create(
                        modelClass: Class<T>,
                    ): T = ChannelSettingsViewModel(
                        repository = container.channelNotificationsRepository,
                        chatRepository = container.chatRepository,
                        membersRepository = container.membersRepository,
                        channelRepository = container.channelRepository,
                        lidmaatschapRepository = container.channelLidmaatschapRepository,
                        spoilerpoort = container.spoilerpoort,
                        spoilerwachtRepository = container.spoilerwachtRepository,
                        channel = settingsChannel,
                        canManageProfile = canManageProfile,
                        isAdmin = isAdmin,
                    ) as T
                },
            )
        // Updates go to the list view model, whose new channel list then reaches an open chat
        // through the onChannelUpdated effect above.
        ChannelSettingsScreen(
            viewModel = settingsViewModel,
            onBack = { showSettingsFor.value = null },
            onChannelUpdated = viewModel::onChannelUpdated,
        )
    }

    // Uitleg voordat om meldingstoestemming gevraagd wordt.
    if (toonUitleg) {
        // onConfirm only launches the system request; this code clears toonUitleg only through
        // onDismiss.
        NotificationsExplainerSheet(
            onDismiss = { toonUitleg = false },
            onConfirm = {
                vraagToestemming.launch(Manifest.permission.POST_NOTIFICATIONS)
            },
        )
    }
}

/*
 * Builds and holds the app's shared objects in one container made from a Context, so that every
 * screen and service works with the same instances. Construction runs top to bottom: ServerConfig
 * is initialized first, then one app-wide coroutine scope, the session cookie jar, one
 * OkHttpClient and a Retrofit API. Repositories, controllers and caches are then built on top of
 * those pieces. Many classes receive the same private api, the live-event classes share one
 * WsClient, and the settings-backed classes share the settings DataStore and appScope. Because
 * properties are initialized in declaration order, a constructor argument must be declared above
 * the property that uses it; a later property can be reached only from a lambda that runs after
 * construction.
 */
package nl.wellevik.kampvuur.di

import android.content.Context

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow

import nl.wellevik.kampvuur.data.activity.ActivityRepository
import nl.wellevik.kampvuur.data.activity.ActivityUnreadController
import nl.wellevik.kampvuur.data.agenda.AgendaAbonnementApi
import nl.wellevik.kampvuur.data.agenda.AgendaRepository
import nl.wellevik.kampvuur.data.albums.AlbumsRepository
import nl.wellevik.kampvuur.data.appversie.AppVersieApi
import nl.wellevik.kampvuur.data.appversie.AppVersieRepository
import nl.wellevik.kampvuur.data.badges.BadgeNotifier
import nl.wellevik.kampvuur.data.badges.BadgesRepository
import nl.wellevik.kampvuur.data.bots.BotsRepository
import nl.wellevik.kampvuur.data.channel.ChannelLidmaatschapRepository
import nl.wellevik.kampvuur.data.channel.ChannelNotificationsRepository
import nl.wellevik.kampvuur.data.channel.ChannelRepository
import nl.wellevik.kampvuur.data.chat.ChatRepository
import nl.wellevik.kampvuur.data.chat.cache.ChatBerichtenCache
import nl.wellevik.kampvuur.data.chat.wachtrij.VerzendWachtrij
import nl.wellevik.kampvuur.data.chatzoeken.ChatZoekApi
import nl.wellevik.kampvuur.data.chatzoeken.ChatZoekBeleid
import nl.wellevik.kampvuur.data.connectivity.ConnectivityObserver
import nl.wellevik.kampvuur.data.dagquiz.DagquizApi
import nl.wellevik.kampvuur.data.dm.DmKeyStore
import nl.wellevik.kampvuur.data.dm.DmReactionEvents
import nl.wellevik.kampvuur.data.dm.DmRepository
import nl.wellevik.kampvuur.data.dm.cache.DmBerichtenCache
import nl.wellevik.kampvuur.data.download.AttachmentDownloadRepository
import nl.wellevik.kampvuur.data.download.TrackDownloadRepository
import nl.wellevik.kampvuur.data.f1.F1Repository
import nl.wellevik.kampvuur.data.gamelibrary.GameLibraryRepository
import nl.wellevik.kampvuur.data.games.GamesPreferencesRepository
import nl.wellevik.kampvuur.data.games.GamesRepository
import nl.wellevik.kampvuur.data.gesprekken.GesprekkenApi
import nl.wellevik.kampvuur.data.gesprekken.GesprekkenSorteringStore
import nl.wellevik.kampvuur.data.kaart.KaartFilterOpslag
import nl.wellevik.kampvuur.data.kaart.KaartRepository
import nl.wellevik.kampvuur.data.keuzes.koppelKeuzesAanSessie
import nl.wellevik.kampvuur.data.keuzes.KeuzesRegister
import nl.wellevik.kampvuur.data.keuzes.LeesbevestigingStore
import nl.wellevik.kampvuur.data.lan.LanEvents
import nl.wellevik.kampvuur.data.lan.LanRepository
import nl.wellevik.kampvuur.data.lifecycle.AppVoorgrond
import nl.wellevik.kampvuur.data.location.LocationRepository
import nl.wellevik.kampvuur.data.location.PlaceLabelResolver
import nl.wellevik.kampvuur.data.media.MediaShrinker
import nl.wellevik.kampvuur.data.media.VideoCache
import nl.wellevik.kampvuur.data.members.MembersRepository
import nl.wellevik.kampvuur.data.navigatie.LokaleNavigatieVoorkeuren
import nl.wellevik.kampvuur.data.navigatie.NavigatieVoorkeuren
import nl.wellevik.kampvuur.data.notifications.InAppNotificationsRepository
import nl.wellevik.kampvuur.data.notifications.NotificationBacklogReconciler
import nl.wellevik.kampvuur.data.notifications.NotificationRevocationRepository
import nl.wellevik.kampvuur.data.notifications.NotificationsRepository
import nl.wellevik.kampvuur.data.opslag.VersleuteldeBestandOpslag
import nl.wellevik.kampvuur.data.photos.TrackPhotosRepository
import nl.wellevik.kampvuur.data.plaatsen.PlaatsenApi
import nl.wellevik.kampvuur.data.playlists.PlaylistsRepository
import nl.wellevik.kampvuur.data.plays.PlaysRepository
import nl.wellevik.kampvuur.data.polls.PollsRepository
import nl.wellevik.kampvuur.data.presence.PresenceApi
import nl.wellevik.kampvuur.data.push.PushRepository
import nl.wellevik.kampvuur.data.push.PushTokenRegistrar
import nl.wellevik.kampvuur.data.rooms.RoomsRepository
import nl.wellevik.kampvuur.data.samenvatting.SamenvattingRepository
import nl.wellevik.kampvuur.data.session.SessionRepository
import nl.wellevik.kampvuur.data.session.StreakVoorgrondController
import nl.wellevik.kampvuur.data.settings.FikkieTipsRepository
import nl.wellevik.kampvuur.data.settings.NavStateRepository
import nl.wellevik.kampvuur.data.settings.NotificationPermissionRepository
import nl.wellevik.kampvuur.data.settings.ReleaseNotesRepository
import nl.wellevik.kampvuur.data.settings.ThemeRepository
import nl.wellevik.kampvuur.data.settings.settingsDataStore
import nl.wellevik.kampvuur.data.spoilerwacht.Spoilerpoort
import nl.wellevik.kampvuur.data.spoilerwacht.SpoilerwachtRepository
import nl.wellevik.kampvuur.data.stats.StatsRepository
import nl.wellevik.kampvuur.data.tags.TagCatalogApi
import nl.wellevik.kampvuur.data.tags.TagCatalogCache
import nl.wellevik.kampvuur.data.track.QueueRepository
import nl.wellevik.kampvuur.data.track.TrackEvents
import nl.wellevik.kampvuur.data.track.TrackRepository
import nl.wellevik.kampvuur.data.upload.AttachmentUploadManager
import nl.wellevik.kampvuur.data.upload.ResumableUploadRepository
import nl.wellevik.kampvuur.data.util.apiCall
import nl.wellevik.kampvuur.data.voice.VoiceConnectionController
import nl.wellevik.kampvuur.data.voice.VoiceRepository
import nl.wellevik.kampvuur.data.wensen.WensenNieuwsController
import nl.wellevik.kampvuur.data.wensen.WensenRepository
import nl.wellevik.kampvuur.data.wifi.WifiApi
import nl.wellevik.kampvuur.data.youtube.YoutubeSearchApi
import nl.wellevik.kampvuur.data.youtube.YoutubeSearchPolicy
import nl.wellevik.kampvuur.deel.GedeeldeBijlageWachtrij
import nl.wellevik.kampvuur.deeplink.DeepLinkTarget
import nl.wellevik.kampvuur.location.FusedLocationSource
import nl.wellevik.kampvuur.location.LocationSharingController
import nl.wellevik.kampvuur.location.LocationSource
import nl.wellevik.kampvuur.location.PlatformLocationSource
import nl.wellevik.kampvuur.network.ApiConfig
import nl.wellevik.kampvuur.network.RetrofitApi
import nl.wellevik.kampvuur.network.ServerConfig
import nl.wellevik.kampvuur.network.SessionCookieJar
import nl.wellevik.kampvuur.network.getSessionDataStore
import nl.wellevik.kampvuur.network.SessionEvents
import nl.wellevik.kampvuur.network.WsClient
import nl.wellevik.kampvuur.network.dto.KeuzeAntwoordRequest
import nl.wellevik.kampvuur.playback.NowPlayingRepository
import nl.wellevik.kampvuur.playback.PlayerControllerRepository
import nl.wellevik.kampvuur.playback.overvloeien.OvervloeiVoorkeur
import nl.wellevik.kampvuur.push.NotificationRevoker
import nl.wellevik.kampvuur.push.PushNotificationCanceller

import okhttp3.OkHttpClient

import retrofit2.Retrofit

/**
 * Verzamelt alle singleton dependencies van de app.
 */
class AppContainer(context: Context) {
    /**
     * This init block comes before every property initializer, so ServerConfig.init has already
     * run by the time the cookie jar, the HTTP client and the repositories below are built.
     */
    init {
        ServerConfig.init(context)
    }

    /**
     * The SupervisorJob keeps a failed child coroutine from cancelling its siblings or the scope
     * itself, so one crashing background job does not stop the others that share appScope. Work
     * launched here runs on Dispatchers.Default unless a caller switches context.
     */
    val appScope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    /**
     * The container keeps only the applicationContext rather than the passed Context, so these
     * long-lived objects do not hold on to a shorter-lived context such as an Activity.
     */
    val connectivityObserver: ConnectivityObserver = ConnectivityObserver(context.applicationContext)

    val appVoorgrond: AppVoorgrond = AppVoorgrond()

    /**
     * This one SessionEvents instance goes both to the OkHttpClient builder and to
     * SessionRepository. The two can only share events if they receive the same object, so it is
     * built once here, before either of them.
     */
    val sessionEvents = SessionEvents()

    /** Sessiecookie, bewaard in de sessie-DataStore. */
    val cookieJar: SessionCookieJar =
        ApiConfig.buildCookieJar(context.applicationContext.getSessionDataStore(), appScope)

    /**
     * This single client is reused by Retrofit, both download repositories, WsClient and the voice
     * controller. All of them therefore get whatever ApiConfig configures from cookieJar and
     * sessionEvents.
     */
    val okHttpClient: OkHttpClient = ApiConfig.buildOkHttpClient(cookieJar, sessionEvents)

    private val retrofit: Retrofit = ApiConfig.buildRetrofit(okHttpClient)

    /**
     * api is private, so code outside the container reaches the server only through the
     * repositories and API wrappers exposed below.
     */
    private val api: RetrofitApi = retrofit.create(RetrofitApi::class.java)

    val sessionRepository: SessionRepository =
        SessionRepository(api, cookieJar, sessionEvents, appScope)

    val trackRepository: TrackRepository = TrackRepository(api)

    /** Cache van de tag-catalogus, bewaard in de settings-DataStore. */
    val tagCatalogCache: TagCatalogCache =
        TagCatalogCache(TagCatalogApi(api), context.applicationContext.settingsDataStore)

    /**
     * Both search policies wrap a thin API object around the shared api. Callers use the policy,
     * not the raw search API.
     */
    val youtubeSearchPolicy: YoutubeSearchPolicy = YoutubeSearchPolicy(YoutubeSearchApi(api))
    val chatZoekBeleid: ChatZoekBeleid = ChatZoekBeleid(ChatZoekApi(api))

    val queueRepository: QueueRepository = QueueRepository(api)
    val playsRepository: PlaysRepository = PlaysRepository(api)
    val badgesRepository: BadgesRepository = BadgesRepository(api)
    /**
     * Repositories that read local media, such as this one, StatsRepository, photos, albums,
     * wensen and DMs, also receive the app's ContentResolver.
     */
    val membersRepository: MembersRepository =
        MembersRepository(api, context.applicationContext.contentResolver)
    val statsRepository: StatsRepository =
        StatsRepository(api, context.applicationContext.contentResolver)

    /**
     * badgeNotifier must be declared before streakVoorgrondController, because that controller
     * receives it directly as a constructor argument.
     */
    val badgeNotifier: BadgeNotifier = BadgeNotifier(badgesRepository, appScope)
    val streakVoorgrondController: StreakVoorgrondController =
        StreakVoorgrondController(sessionRepository, badgeNotifier, appScope)

    val playerControllerRepository: PlayerControllerRepository =
        PlayerControllerRepository(context.applicationContext)

    /**
     * This repository combines the player controller and the queue, both declared above it, and
     * collects their data in appScope.
     */
    val nowPlayingRepository: NowPlayingRepository =
        NowPlayingRepository(playerControllerRepository, queueRepository, appScope)

    /**
     * Both download repositories reuse the shared okHttpClient. Only the track downloader also
     * receives appScope for background work.
     */
    val trackDownloadRepository: TrackDownloadRepository =
        TrackDownloadRepository(context.applicationContext, okHttpClient, appScope)
    val attachmentDownloadRepository: AttachmentDownloadRepository =
        AttachmentDownloadRepository(context.applicationContext, okHttpClient)

    val videoCache: VideoCache = VideoCache(context.applicationContext)
    val mediaShrinker: MediaShrinker =
        MediaShrinker(context.applicationContext, context.applicationContext.contentResolver)

    /**
     * One WebSocket client is shared by every live-event consumer below: TrackEvents, LanEvents,
     * rooms, games, chat, in-app notifications, revocations and DM reactions. Its base address is
     * passed here as a literal.
     */
    val wsClient: WsClient = WsClient(okHttpClient, "https://app-server.example/")
    val trackEvents: TrackEvents = TrackEvents(wsClient)
    val activityRepository: ActivityRepository = ActivityRepository(api)
    /**
     * This controller is built from activityRepository on the line above and runs in appScope.
     */
    val activityUnreadController: ActivityUnreadController =
        ActivityUnreadController(activityRepository, appScope)

    val playlistsRepository: PlaylistsRepository = PlaylistsRepository(api)
    val trackPhotosRepository: TrackPhotosRepository =
        TrackPhotosRepository(api, context.applicationContext.contentResolver)
    val albumsRepository: AlbumsRepository =
        AlbumsRepository(api, context.applicationContext.contentResolver)

    val gameLibraryRepository: GameLibraryRepository = GameLibraryRepository(api)

    val lanRepository: LanRepository = LanRepository(api)
    val lanEvents: LanEvents = LanEvents(wsClient)

    val agendaRepository: AgendaRepository = AgendaRepository(api)
    val agendaAbonnementApi: AgendaAbonnementApi = AgendaAbonnementApi(api)

    val f1Repository: F1Repository = F1Repository(api)

    /**
     * Rooms and games each take both the REST api and the shared wsClient.
     */
    val roomsRepository: RoomsRepository = RoomsRepository(api, wsClient)
    val gamesRepository: GamesRepository = GamesRepository(api, wsClient)
    /**
     * This repository keeps game preferences in the same settings DataStore that the settings
     * repositories at the end use.
     */
    val gamesPreferencesRepository: GamesPreferencesRepository =
        GamesPreferencesRepository(context.applicationContext.settingsDataStore, appScope)

    val dagquizApi: DagquizApi = DagquizApi(api)

    val locationRepository: LocationRepository = LocationRepository(api)
    val placeLabelResolver: PlaceLabelResolver = PlaceLabelResolver(context.applicationContext)
    val kaartRepository: KaartRepository = KaartRepository(api)
    val kaartFilterOpslag: KaartFilterOpslag = KaartFilterOpslag(context.applicationContext)

    /**
     * Lazy: de beschikbaarheidscheck van [FusedLocationSource] draait pas
     * bij eerste gebruik; zonder fused-bron wordt [PlatformLocationSource]
     * gebruikt.
     */
    val eenmaligeLocatieBron: LocationSource by lazy {
        // The choice is made once, on the first read, and then cached. If isAvailable is false at
        // that moment, PlatformLocationSource is kept for the container's whole lifetime. Kotlin's
        // default lazy is synchronized, so concurrent first reads still build only one source.
        val app = context.applicationContext
        if (FusedLocationSource.isAvailable(app)) FusedLocationSource(app)
        else PlatformLocationSource(app)
    }

    /**
     * The lambda refers to pushTokenRegistrar, which is declared further down. This compiles
     * because the reference is read only when the lambda runs. If the controller invoked it during
     * the container's construction, before that property is assigned, it would find the field
     * still null.
     */
    val locationSharingController: LocationSharingController =
        LocationSharingController(
            context.applicationContext,
            locationRepository,
            sessionRepository,
            appScope,
            { pushTokenRegistrar.registerCurrentToken() },
        )

    val channelRepository: ChannelRepository = ChannelRepository(api)
    val gesprekkenApi: GesprekkenApi = GesprekkenApi(api)
    val gesprekkenSorteringStore: GesprekkenSorteringStore = GesprekkenSorteringStore(api)
    /**
     * leesbevestigingStore has to be declared above keuzesRegister. The `also` block there calls
     * koppelKeuzesAanSessie right away during construction, and it passes this store along with
     * sessionRepository.state. The register itself answers a choice through apiCall around
     * api.beantwoordKeuze, and it refreshes the session through sessionRepository.
     */
    val leesbevestigingStore: LeesbevestigingStore = LeesbevestigingStore(api)

    /** Keuzes worden via de API beantwoord; bij een sessiewissel opnieuw gekoppeld. */
    val keuzesRegister: KeuzesRegister = KeuzesRegister(
        appScope,
        { sleutel, waarde -> apiCall { api.beantwoordKeuze(sleutel, KeuzeAntwoordRequest(waarde)) } },
        { sessionRepository.refreshSession() },
    ).also { register ->
        koppelKeuzesAanSessie(sessionRepository.state, register, leesbevestigingStore, appScope)
    }

    val channelLidmaatschapRepository: ChannelLidmaatschapRepository = ChannelLidmaatschapRepository(api)
    val channelNotificationsRepository: ChannelNotificationsRepository = ChannelNotificationsRepository(api)
    val notificationsRepository: NotificationsRepository = NotificationsRepository(api)

    /**
     * chatRepository must come before attachmentUploadManager and notificationBacklogReconciler,
     * which both take it as a direct argument.
     */
    val chatRepository: ChatRepository =
        ChatRepository(api, wsClient, context.applicationContext.contentResolver)

    /** Versleutelde lokale cache van chatberichten. */
    val chatBerichtenCache: ChatBerichtenCache = ChatBerichtenCache(
        VersleuteldeBestandOpslag(
            context = context.applicationContext,
            map = java.io.File(context.applicationContext.filesDir, "chat-cache"),
        ),
    )

    /** Versleutelde lokale verzendwachtrij voor chatberichten. */
    val verzendWachtrij: VerzendWachtrij = VerzendWachtrij(
        VersleuteldeBestandOpslag(
            context = context.applicationContext,
            map = java.io.File(context.applicationContext.filesDir, "verzend-wachtrij"),
        ),
    )

    /** Versleutelde lokale cache van DM-berichten. */
    val dmBerichtenCache: DmBerichtenCache = DmBerichtenCache(
        VersleuteldeBestandOpslag(
            context = context.applicationContext,
            map = java.io.File(context.applicationContext.filesDir, "dm-cache"),
        ),
    )
    /**
     * The upload manager below hands its resumable uploads to this repository. It is built from
     * the shared api and the ContentResolver.
     */
    val resumableUploadRepository: ResumableUploadRepository =
        ResumableUploadRepository(api, context.applicationContext.contentResolver)

    /**
     * appScope is passed by position after the named arguments. Kotlin accepts this only while
     * every named argument before it stays in its own parameter position, so reordering the named
     * arguments would stop this call from compiling.
     */
    val attachmentUploadManager: AttachmentUploadManager =
        AttachmentUploadManager(
            context = context.applicationContext,
            contentResolver = context.applicationContext.contentResolver,
            chatRepository = chatRepository,
            resumableUploadRepository = resumableUploadRepository,
            connectivityObserver = connectivityObserver,
            appScope,
        )

    val samenvattingRepository: SamenvattingRepository = SamenvattingRepository(api)

    /** Gebouwd vóór [spoilerwachtRepository], die hem meekrijgt. */
    val spoilerpoort: Spoilerpoort = Spoilerpoort()
    /**
     * The repository receives the same Spoilerpoort instance that is exposed as spoilerpoort.
     * Other users of the container therefore see the state this repository works with.
     */
    val spoilerwachtRepository: SpoilerwachtRepository =
        SpoilerwachtRepository(api, spoilerpoort)

    /**
     * In-app notifications are fed only by the shared WebSocket client, not by the REST api.
     */
    val inAppNotificationsRepository: InAppNotificationsRepository =
        InAppNotificationsRepository(wsClient)

    val botsRepository: BotsRepository = BotsRepository(api)
    val pollsRepository: PollsRepository = PollsRepository(api)

    val plaatsenApi: PlaatsenApi = PlaatsenApi(api)
    val presenceApi: PresenceApi = PresenceApi(api)
    val wifiApi: WifiApi = WifiApi(api)

    val voiceRepository: VoiceRepository = VoiceRepository(api)

    /**
     * The voice controller reuses the shared okHttpClient and runs in appScope, on top of
     * voiceRepository declared just above.
     */
    val voiceConnectionController: VoiceConnectionController =
        VoiceConnectionController(voiceRepository, okHttpClient, context.applicationContext, appScope)

    val pushRepository: PushRepository = PushRepository(api)
    /**
     * This registrar is the one the location sharing lambda further up calls registerCurrentToken
     * on.
     */
    val pushTokenRegistrar: PushTokenRegistrar = PushTokenRegistrar(pushRepository, appScope)
    val pushNotificationCanceller: PushNotificationCanceller =
        PushNotificationCanceller(context.applicationContext)
    /**
     * notificationRevoker and notificationBacklogReconciler both wrap the single
     * pushNotificationCanceller built on the line above, so both act through the same canceller.
     */
    val notificationRevoker: NotificationRevoker = NotificationRevoker(pushNotificationCanceller)
    val notificationRevocationRepository: NotificationRevocationRepository =
        NotificationRevocationRepository(wsClient)
    /**
     * The reconciler combines chat data, the canceller and the session state, and it runs in
     * appScope. All four arguments are declared above it.
     */
    val notificationBacklogReconciler: NotificationBacklogReconciler =
        NotificationBacklogReconciler(chatRepository, pushNotificationCanceller, sessionRepository, appScope)

    val wensenRepository: WensenRepository =
        WensenRepository(api, context.applicationContext.contentResolver)
    /**
     * This controller is built on wensenRepository from the line above and launches its work in
     * appScope.
     */
    val wensenNieuwsController: WensenNieuwsController =
        WensenNieuwsController(wensenRepository, appScope)

    val dmKeyStore: DmKeyStore = DmKeyStore(context.applicationContext)
    /**
     * dmRepository receives dmBerichtenCache from above. That cache sits in its own encrypted
     * store in a "dm-cache" directory under filesDir, separate from the "chat-cache" and
     * "verzend-wachtrij" directories, so the three stores keep their files apart.
     */
    val dmRepository: DmRepository =
        DmRepository(
            api,
            dmKeyStore,
            context.applicationContext.contentResolver,
            sessionRepository,
            dmBerichtenCache,
        )

    /** Live DM-reactie-events via de WebSocket. */
    val dmReactionEvents: DmReactionEvents = DmReactionEvents(wsClient)

    /** Nog te openen kanaal-deeplink; null als er niets wacht. */
    val pendingChannelDeepLink = MutableStateFlow<PendingChannelDeepLink?>(null)

    /** Nog te openen wens-ID; null als er niets wacht. */
    val pendingWensDeepLink = MutableStateFlow<Int?>(null)

    /** Nog te openen DM-gesprek-ID; null als er niets wacht. */
    val pendingDmDeepLink = MutableStateFlow<Int?>(null)

    /** Gedeelde bijlagen die nog in een kanaal geplaatst moeten worden. */
    val gedeeldeBijlage = GedeeldeBijlageWachtrij()

    /**
     * Like the other pending flows, this is a StateFlow. A collector that subscribes late still
     * sees the current value, and two quick writes leave only the last one visible. Its initial
     * value is null.
     */
    val pendingGamesDeepLink = MutableStateFlow<Boolean?>(null)

    /** Nog af te handelen deeplink-bestemming. */
    val pendingDeepLinkTarget =
        MutableStateFlow<DeepLinkTarget?>(null)

    /**
     * The app-version repository combines its API wrapper with the settings DataStore and
     * appScope.
     */
    val appVersieRepository: AppVersieRepository =
        AppVersieRepository(AppVersieApi(api), context.applicationContext.settingsDataStore, appScope)

    /**
     * Each settings repository from here down gets the same settings DataStore, and all but the
     * last also get appScope.
     */
    val themeRepository: ThemeRepository =
        ThemeRepository(context.applicationContext.settingsDataStore, appScope)

    val overvloeiVoorkeur: OvervloeiVoorkeur =
        OvervloeiVoorkeur(context.applicationContext.settingsDataStore, appScope)

    val releaseNotesRepository: ReleaseNotesRepository =
        ReleaseNotesRepository(context.applicationContext.settingsDataStore, appScope)

    val navStateRepository: NavStateRepository =
        NavStateRepository(context.applicationContext.settingsDataStore, appScope)

    val fikkieTipsRepository: FikkieTipsRepository =
        FikkieTipsRepository(context.applicationContext.settingsDataStore, appScope)

    val notificationPermissionRepository: NotificationPermissionRepository =
        NotificationPermissionRepository(context.applicationContext.settingsDataStore, appScope)

    /**
     * This property is typed as the NavigatieVoorkeuren interface, with LokaleNavigatieVoorkeuren
     * as its implementation. Unlike the settings repositories above, it is built without appScope.
     */
    val navigatieVoorkeuren: NavigatieVoorkeuren =
        LokaleNavigatieVoorkeuren(context.applicationContext.settingsDataStore)
}

/*
 * Renders the home screen by turning the shared FunctieContext into the flat values and callbacks
 * that HomeScreen expects. Two state holders from the container are collected with collectAsState,
 * so reading their values here makes this composable recompose when either changes. Most callbacks
 * only switch the active Functie through context.nav.gaNaar. The music and quiz callbacks first
 * write fields on context.aanwijzingen and only then navigate. The rest forward to the open
 * methods on the context.
 */
package nl.wellevik.kampvuur.ui.navigatie.schermen

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import nl.wellevik.kampvuur.data.activity.ActivityTarget
import nl.wellevik.kampvuur.ui.home.HomeScreen
import nl.wellevik.kampvuur.ui.main.MusicChip
import nl.wellevik.kampvuur.ui.navigatie.Functie
import nl.wellevik.kampvuur.ui.navigatie.FunctieContext

/**
 * HOOFD-SCHERM — de HomeScreen-route.
 *
 * Alle data + callbacks komen uit [FunctieContext] (= `ctx`); pure UI in HomeScreen.
 */
@Composable
fun VuurScherm(context: FunctieContext) {
    // Subscribes while this composable stays in composition; the value read further down is the
    // current snapshot at each recomposition.
    val nowPlaying = context.container.nowPlayingRepository.state.collectAsState()
    val wensNieuws = context.container.wensenNieuwsController.nieuws.collectAsState()
    val vuur = context.vms.vuur
    val memberName = context.member.name
    val nowPlayingState = nowPlaying.value
    // HomeScreen takes the inverse flag, so the online state is negated here.
    val offline = !context.isOnline
    val onKanaalOpen: (Int) -> Unit = { kanaalId -> context.openKanaal(kanaalId) }
    val onKanaalOpenPair: (Int, Int) -> Unit = { sessionId, participantId ->
        context.openKanaal(sessionId, participantId)
    }
    // Clears any earlier nummerId and selects the Speler chip before switching, so Muziek is
    // entered without a leftover nummerId.
    val onMuziekClick: () -> Unit = {
        context.aanwijzingen.nummerId = null
        context.aanwijzingen.muziekChip = MusicChip.Speler
        context.nav.gaNaar(Functie.Muziek)
    }
    val onAgendaClick: () -> Unit = { context.nav.gaNaar(Functie.Agenda) }
    // Despite its name, sessieIds is a single Int; it is stored as quizSessieId before moving to
    // Games.
    val onQuizClick: (Int) -> Unit = { sessieIds ->
        context.aanwijzingen.quizSessieId = sessieIds
        context.nav.gaNaar(Functie.Games)
    }
    val onActiviteitClick: () -> Unit = { context.nav.gaNaar(Functie.Activiteit) }
    val onLidOpen: (Int, String) -> Unit = context::openLid
    val onActiviteitDoelOpen: (ActivityTarget) -> Unit =
        context::openActiviteitDoel
    val onStatistiekClick: () -> Unit = { context.nav.gaNaar(Functie.Statistieken) }
    val wensNieuwsOut = wensNieuws.value
    val onWensenClick: () -> Unit = { context.nav.gaNaar(Functie.Wensen) }
    val onWensOpen: (Int) -> Unit = { wensId -> context.openWens(wensId) }
    HomeScreen(vm = vuur,
        memberName = memberName,
        nowPlaying = nowPlayingState,
        isOffline = offline,
        onKanaalOpen = onKanaalOpen,
        onKanaalOpenPair = onKanaalOpenPair,
        onMuziekClick = onMuziekClick,
        onAgendaClick = onAgendaClick,
        onQuizClick = onQuizClick,
        onActiviteitClick = onActiviteitClick,
        onLidOpen = onLidOpen,
        onActiviteitDoelOpen = onActiviteitDoelOpen,
        onStatistiekClick = onStatistiekClick,
        wensNieuws = wensNieuwsOut,
        onWensenClick = onWensenClick,
        onWensOpen = onWensOpen)
}

/*
 * Drives the day quiz's navigation from two remembered values: the current DagquizNav screen and a
 * visit counter that rises on every transition. The start view model is created once and reloaded
 * whenever the user returns to Start. Play and result view models are keyed on the counter, so
 * each visit gets a new instance. The leaderboard view model has no key, so it is reused. The
 * system back button and the toolbar arrows of the sub screens both lead back to Start, and from
 * Start out through onTerug. Play is drawn full screen; the other screens sit inside
 * SubScreenScaffold.
 */
package nl.wellevik.kampvuur.ui.dagquiz

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import nl.wellevik.kampvuur.di.AppContainer
import nl.wellevik.kampvuur.network.dto.DagquizVandaagDto
import nl.wellevik.kampvuur.ui.common.KampvuurChip
import nl.wellevik.kampvuur.ui.common.MascotErrorState
import nl.wellevik.kampvuur.ui.common.SubScreenScaffold
import nl.wellevik.kampvuur.ui.navigatie.VolledigScherm
import nl.wellevik.kampvuur.ui.theme.LocalKampvuurExtraColors

/**
 * De dagquiz: startscherm, spelen (volledig scherm), uitslag en scorebord ([DagquizNav]).
 * Terug gaat van elk deelscherm naar het startscherm, en van daar naar [onTerug].
 */
@Composable
fun DagquizDestination(
    container: AppContainer,
    memberId: Int,
    onTerug: () -> Unit,
) {
    // Held with remember rather than rememberSaveable, so the chosen screen is not kept across a
    // configuration change and the quiz reopens on Start.
    var scherm by remember { mutableStateOf<DagquizNav>(DagquizNav.Start) }
    // Telt elke overgang, zodat spelen en uitslag bij elk bezoek een vers viewmodel krijgen.
    var bezoek by remember { mutableStateOf(0) }
    // Increments before switching, so the Play and Result branches build keys no earlier visit
    // used: Start→Play gives bezoek 1 and key "dagquiz-spelen-1", then Play→Result gives 2 and
    // "dagquiz-uitslag-2". Going back to Start also increments.
    val ga = { naar: DagquizNav ->
        bezoek++
        scherm = naar
    }
    // No key, so the factory runs only when the owner has no DagquizStartViewModel yet; the same
    // instance serves every return to Start.
    val startViewModel = viewModel<DagquizStartViewModel> {
        DagquizStartViewModel(container.dagquizApi, container.appVoorgrond.actief)
    }
    // Because the start view model survives between visits, it is told to reload here; otherwise
    // it would keep showing what it loaded before the user played or viewed the result.
    val naarStart = {
        ga(DagquizNav.Start)
        startViewModel.reload()
    }
    // Always enabled. On Start it behaves like the Start toolbar arrow (onTerug); on any other
    // screen it goes to Start, matching those screens' onBack = naarStart.
    BackHandler { if (scherm == DagquizNav.Start) onTerug() else naarStart() }
    when (scherm) {
        DagquizNav.Start -> SubScreenScaffold(title = "Dagquiz", onBack = onTerug) {
            DagquizStartScherm(
                viewModel = startViewModel,
                onSpelen = { ga(DagquizNav.Play) },
                onUitslag = { ga(DagquizNav.Result) },
                onScorebord = { ga(DagquizNav.Leaderboard) },
            )
        }
        // The only branch without SubScreenScaffold, so it has no toolbar back arrow; it is left
        // through BackHandler or through onNaarUitslag.
        DagquizNav.Play -> {
            // Elke keer spelen begint met een eigen viewmodel, dat de stand van vandaag ophaalt.
            val playViewModel = viewModel<DagquizPlayViewModel>(key = "dagquiz-spelen-$bezoek") {
                // Runs once per value of bezoek, that is, on the first composition after each
                // transition into Play.
                DagquizPlayViewModel(container.dagquizApi)
            }
            VolledigScherm("dagquiz.spelen")
            // Goes through ga, so the result screen reached from play also gets a new counter and
            // a fresh view model.
            DagquizPlayScreen(viewModel = playViewModel, onNaarUitslag = { ga(DagquizNav.Result) })
        }
        DagquizNav.Result -> SubScreenScaffold(title = "Uitslag", onBack = naarStart) {
            // Keyed on bezoek for the same reason as play: opening the result again after a new
            // visit builds a new view model instead of reusing the old one.
            val resultViewModel = viewModel<DagquizResultViewModel>(key = "dagquiz-uitslag-$bezoek") {
                DagquizResultViewModel(container.dagquizApi)
            }
            DagquizResultScreen(resultViewModel, container.channelRepository, container.chatRepository)
        }
        DagquizNav.Leaderboard -> SubScreenScaffold(title = "Scorebord", onBack = naarStart) {
            // Unkeyed, so the same instance, with whatever period and tab it holds, is reused on
            // every visit to the scoreboard.
            val leaderboardViewModel = viewModel<DagquizLeaderboardViewModel> {
                DagquizLeaderboardViewModel(container.dagquizApi, memberId, container.appVoorgrond.actief)
            }
            DagquizScorebord(leaderboardViewModel)
        }
    }
}

/** Startscherm: quiz van vandaag, je reeks, en wat je nu kunt doen. */
@Composable
fun DagquizStartScherm(
    viewModel: DagquizStartViewModel,
    onSpelen: () -> Unit,
    onUitslag: () -> Unit,
    onScorebord: () -> Unit,
) {
    // The start view model is passed in from the destination, so this screen only renders its
    // state and reports choices through the three callbacks.
    val state by viewModel.uiState.collectAsState()
    val vandaag = state.vandaag
    when {
        // The spinner shows only while nothing has loaded yet; during a reload that already has a
        // vandaag, the old content stays visible.
        state.isLoading && vandaag == null -> Column(
            Modifier.fillMaxSize(),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Center,
        ) { CircularProgressIndicator() }
        // An error wins even if an earlier vandaag exists. A null vandaag with no error and no
        // load running also lands here and uses the fallback text.
        state.error != null || vandaag == null -> MascotErrorState(
            message = state.error ?: "Kon de dagquiz niet laden",
            onRetry = viewModel::reload,
            modifier = Modifier.fillMaxWidth().padding(top = 40.dp),
        )
        else -> DagquizVandaag(vandaag, onSpelen, onUitslag, onScorebord)
    }
}

/**
 * Chooses buttons from gespeeld and afgerond. Not played: a filled "Spelen". Played but not
 * finished: a filled "Verder spelen" plus an outlined "Uitslag". Finished: no play button and a
 * filled "Uitslag". Scorebord is always outlined.
 */
@Composable
private fun DagquizVandaag(vandaag: DagquizVandaagDto, onSpelen: () -> Unit, onUitslag: () -> Unit, onScorebord: () -> Unit) {
    val dimmed = LocalKampvuurExtraColors.current.dimmedText
    Column(
        Modifier.fillMaxWidth().padding(24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // The mark is lit only while the streak is active; any other streak shows it dimmed.
        KampvuurMark(tekengrootte = 84.dp, branden = if (vandaag.streak.actief) 1 else 0)
        Sectiekop(titel = "Dagquiz #${vandaag.nummer}", kicker = vandaag.datum)
        // Shown as is, also when the days or the player count is zero.
        Text("🔥 ${vandaag.streak.dagen} dagen op rij · ${vandaag.spelersVandaag} spelers vandaag", fontSize = 13.sp, color = dimmed)
        if (!vandaag.afgerond) {
            Knop(label = if (vandaag.gespeeld) "Verder spelen" else "Spelen", kern = true, onClick = onSpelen, modifier = Modifier.fillMaxWidth())
        }
        if (vandaag.gespeeld) {
            Knop(label = "Uitslag", kern = vandaag.afgerond, onClick = onUitslag, modifier = Modifier.fillMaxWidth())
        }
        Knop(label = "Scorebord", kern = false, onClick = onScorebord, modifier = Modifier.fillMaxWidth())
    }
}

/** Scorebord: periode, klassement of onderling duel. */
@Composable
fun DagquizScorebord(viewModel: DagquizLeaderboardViewModel) {
    // The filter row and tab chips above stay visible in every state; only the list below changes.
    val state by viewModel.uiState.collectAsState()
    Column(Modifier.fillMaxSize()) {
        DagquizPeriodeRij(periode = state.periode, onSelect = viewModel::onSelectPeriode, modifier = Modifier.padding(16.dp))
        Row(Modifier.padding(horizontal = 16.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // The two chips are exclusive views of toonOnderling: each tap sets the flag
            // explicitly instead of toggling it.
            KampvuurChip("Klassement", !state.toonOnderling, { viewModel.onKiesTab(false) })
            KampvuurChip("Onderling", state.toonOnderling, { viewModel.onKiesTab(true) })
        }
        when {
            // Checked before the tab, so an error replaces both the ranking and the head-to-head
            // list.
            state.error != null -> MascotErrorState(
                message = state.error ?: "Kon het scorebord niet laden",
                onRetry = viewModel::retry,
                modifier = Modifier.fillMaxWidth().padding(top = 40.dp),
            )
            state.toonOnderling -> LazyColumn(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                // A null onderling shows an empty list. Rows are keyed by tegenId, and LazyColumn
                // does not accept the same key twice.
                items(state.onderling?.standen.orEmpty(), key = { it.tegenId }) { rij ->
                    Row(Modifier.fillMaxWidth()) {
                        Text(rij.tegenNaam, modifier = Modifier.weight(1f))
                        // Read as won – drawn – lost, for example "3 – 1 – 2".
                        Text("${rij.gewonnen} – ${rij.gelijk} – ${rij.verloren}", fontSize = 13.sp)
                    }
                }
            }
            else -> DagquizKlassementLijst(state.klassement, state.currentMemberId)
        }
    }
}

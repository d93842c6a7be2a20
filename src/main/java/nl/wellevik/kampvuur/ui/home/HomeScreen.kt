package nl.wellevik.kampvuur.ui.home

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringArrayResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import nl.wellevik.kampvuur.R
import nl.wellevik.kampvuur.data.activity.ActivityTarget
import nl.wellevik.kampvuur.data.util.formatWeekdayDate
import nl.wellevik.kampvuur.network.dto.WensNieuwsOut
import nl.wellevik.kampvuur.playback.NowPlayingState
import nl.wellevik.kampvuur.ui.activity.ActivityLineText
import nl.wellevik.kampvuur.ui.common.SkeletonBlock
import nl.wellevik.kampvuur.ui.navigatie.vuurknopRuimte
import nl.wellevik.kampvuur.ui.stats.components.formatDurationHm
import nl.wellevik.kampvuur.ui.theme.LocalKampvuurExtraColors

/**
 * Het Vuur-dashboard: een groet en per onderwerp een kaart. Elke kaart laadt en faalt op zichzelf
 * ([HomeBlock]); een mislukte kaart biedt "Opnieuw", een geladen kaart zonder inhoud blijft weg.
 */
@Composable
fun HomeScreen(
    vm: HomeViewModel,
    memberName: String,
    nowPlaying: NowPlayingState?,
    isOffline: Boolean,
    onKanaalOpen: (Int) -> Unit,
    onKanaalOpenPair: (Int, Int) -> Unit,
    onMuziekClick: () -> Unit,
    onAgendaClick: () -> Unit,
    onQuizClick: (Int) -> Unit,
    onActiviteitClick: () -> Unit,
    onLidOpen: (Int, String) -> Unit,
    onActiviteitDoelOpen: (ActivityTarget) -> Unit,
    onStatistiekClick: () -> Unit,
    wensNieuws: WensNieuwsOut?,
    onWensenClick: () -> Unit,
    onWensOpen: (Int) -> Unit,
) {
    val state by vm.uiState.collectAsState()
    val taglines = stringArrayResource(R.array.home_taglines)
    val tagline = remember { taglines.random() }
    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp).padding(bottom = vuurknopRuimte()),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Text("Hoi $memberName", style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold)
        Text(tagline, color = LocalKampvuurExtraColors.current.dimmedText)

        val speelt = nowPlaying?.title
        if (speelt != null) {
            HomeKaart("Nu speelt", onClick = onMuziekClick) {
                Text(listOfNotNull(speelt, nowPlaying.artist).joinToString(" – "))
            }
        }
        BlokKaart("Voice", state.voice, vm::retry) { kanaal ->
            Row(verticalAlignment = Alignment.CenterVertically) {
                Column(Modifier.weight(1f)) {
                    Text(kanaal.name, fontWeight = FontWeight.SemiBold)
                    Text(kanaal.participants.joinToString(", ") { it.name }, style = MaterialTheme.typography.bodySmall)
                }
                Button(onClick = { onKanaalOpen(kanaal.id) }, enabled = !isOffline, content = joinButtonLabel)
            }
        }
        BlokKaart("Volgende afspraak", state.nextEvent, vm::retry, onClick = onAgendaClick) { event ->
            Text(event.title, fontWeight = FontWeight.SemiBold)
            Text(formatWeekdayDate(event.startsAt) + (event.location?.let { " · $it" } ?: ""), style = MaterialTheme.typography.bodySmall)
        }
        BlokKaart("Quiz", state.quizSession, vm::retry, onClick = { (state.quizSession as? HomeBlock.Loaded)?.value?.let { onQuizClick(it.id) } }) { sessie ->
            Text(if (sessie.status == "active") "Quiz van ${sessie.hostName} is bezig" else "${sessie.hostName} wacht op spelers")
        }
        BlokKaart("Wat er gebeurd is", state.activity, vm::retry, onClick = onActiviteitClick) { regels ->
            regels.forEach { ActivityLineText(it, onLidOpen, onActiviteitDoelOpen, style = MaterialTheme.typography.bodySmall) }
        }
        BlokKaart("Voor jou", state.pendingForYou, vm::retry) { items ->
            items.forEach { item ->
                Column(
                    Modifier.fillMaxWidth().clickable {
                        val kanaal = item.channelId
                        val bericht = item.messageId
                        if (kanaal != null && bericht != null) onKanaalOpenPair(kanaal, bericht) else onAgendaClick()
                    }.padding(vertical = 4.dp),
                ) {
                    Text(item.title, fontWeight = FontWeight.SemiBold)
                    Text(item.subtitle, style = MaterialTheme.typography.bodySmall)
                }
            }
        }
        BlokKaart("Deze maand", state.monthOverview, vm::retry, onClick = onStatistiekClick) { maand ->
            Text(maand.monthLabel, fontWeight = FontWeight.SemiBold)
            Text("${maand.tracksAdded} toegevoegd · ${formatDurationHm(maand.totalDurationSeconds)} muziek")
            maand.topAdders.firstOrNull()?.let { Text("🏆 ${it.name} (${it.count})", style = MaterialTheme.typography.bodySmall) }
        }
        BlokKaart("Jouw jaar", state.yearOverview, vm::retry, onClick = onStatistiekClick) { jaar ->
            Text("Kampvuur ${jaar.year} in het kort: ${jaar.byMonth.sumOf { it.tracksAdded }} nummers toegevoegd")
        }
        val regels = wensNieuws?.regels.orEmpty()
        if (regels.isNotEmpty()) {
            HomeKaart("Wensen", onClick = onWensenClick) {
                regels.forEach { regel ->
                    Row(Modifier.fillMaxWidth().clickable { onWensOpen(regel.wensId) }.padding(vertical = 4.dp)) {
                        Text(regel.titel, Modifier.weight(1f))
                        Text(wensenKaartPilLabel(regel), style = MaterialTheme.typography.labelMedium)
                    }
                }
                if (wensNieuws!!.meer > 0) Text("+ ${wensNieuws.meer} meer", style = MaterialTheme.typography.bodySmall)
            }
        }
    }
}

/** Eén kaart voor een [HomeBlock]: laden, fout met "Opnieuw", of de inhoud; leeg = geen kaart. */
@Composable
private fun <T : Any> BlokKaart(
    titel: String,
    blok: HomeBlock<T?>,
    onRetry: () -> Unit,
    onClick: (() -> Unit)? = null,
    inhoud: @Composable ColumnScope.(T) -> Unit,
) {
    when (blok) {
        HomeBlock.Loading -> HomeKaart(titel) { SkeletonBlock(Modifier.fillMaxWidth().height(32.dp)) }
        is HomeBlock.Failed -> HomeKaart(titel) {
            Text(blok.message ?: "Kon $titel niet laden", color = MaterialTheme.colorScheme.error)
            TextButton(onClick = onRetry) { Text("Opnieuw") }
        }
        is HomeBlock.Loaded -> blok.value?.let { waarde -> HomeKaart(titel, onClick) { inhoud(waarde) } }
    }
}

@Composable
private fun HomeKaart(titel: String, onClick: (() -> Unit)? = null, inhoud: @Composable ColumnScope.() -> Unit) {
    Card(
        Modifier.fillMaxWidth().then(if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier),
    ) {
        Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Text(titel, style = MaterialTheme.typography.labelLarge, color = MaterialTheme.colorScheme.primary)
            inhoud()
        }
    }
}

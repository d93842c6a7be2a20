package nl.wellevik.kampvuur.ui.wensen

import android.content.ActivityNotFoundException
import android.content.Intent
import android.widget.Toast
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import nl.wellevik.kampvuur.data.media.VideoCache
import nl.wellevik.kampvuur.data.util.absoluteUrl
import nl.wellevik.kampvuur.data.util.formatShortDate
import nl.wellevik.kampvuur.network.dto.WensBijlageDto
import nl.wellevik.kampvuur.network.dto.SessionDto
import nl.wellevik.kampvuur.ui.common.MascotErrorState
import nl.wellevik.kampvuur.ui.common.SubScreenScaffold
import nl.wellevik.kampvuur.ui.common.TransferProgressIndicator
import nl.wellevik.kampvuur.ui.common.media.MediaBron
import nl.wellevik.kampvuur.ui.common.media.MediaKijker
import nl.wellevik.kampvuur.ui.common.media.MediaKijkerItem
import okhttp3.OkHttpClient

/**
 * Eén wens of bug: tekst, stemmen, volgen, "ook last van", bijlagen, reacties en (voor admins)
 * de status, terugdraaien, samenvoegen en heropenen.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun WensenDetailScreen(
    vm: WensenDetailViewModel,
    me: SessionDto,
    canEdit: Boolean,
    onBack: () -> Unit,
    onNavigateToProposal: (kanaalId: Int, voorstelId: Int) -> Unit,
    onEdit: () -> Unit,
    okHttpClient: OkHttpClient,
    videoCache: VideoCache,
) {
    val state by vm.uiState.collectAsState()
    val context = LocalContext.current
    val kiesBijlagen = rememberWensBijlagePicker(vm::onUploadBijlagen)
    // Een afbeelding of video opent in de mediakijker, een ander bestand via de download.
    var inKijker by remember { mutableStateOf<WensBijlageDto?>(null) }
    LaunchedEffect(vm) {
        vm.events.collect { event ->
            when (event) {
                is WensenDetailEvent.Error -> Toast.makeText(context, event.message, Toast.LENGTH_SHORT).show()
                is WensenDetailEvent.OpenFile -> try {
                    context.startActivity(event.intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                } catch (_: ActivityNotFoundException) {
                    context.startActivity(Intent.createChooser(event.delen, null).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                }
                WensenDetailEvent.Closed -> onBack()
            }
        }
    }
    val wens = state.wens
    SubScreenScaffold(title = wens?.titel ?: "Melding", onBack = onBack) {
        when {
            state.isLoading -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
            wens == null -> MascotErrorState(state.error ?: "Kon de melding niet laden", onRetry = vm::load)
            else -> Column(
                Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    WensSoortPill(wens.soort)
                    WensStatusPill(wens.status, wens.statusLabel)
                    wens.ernst?.let { WensErnstPill(it, it) }
                }
                Text(
                    "gemeld door ${wens.gemeldDoor.naam} · ${formatShortDate(wens.createdAt)} · ${wens.onderdeel ?: "weet ik niet"}",
                    style = MaterialTheme.typography.bodySmall,
                )
                Text(wens.omschrijving)
                wens.afwijzingReden?.let { Text("Afgewezen: $it", color = MaterialTheme.colorScheme.error) }
                wens.release?.let { Text("Live: $it") }
                wens.duplicateOfTitel?.let { Text("Dubbel van \u201C$it\u201D") }
                val bron = wens.bron
                if (bron?.channelId != null && bron.messageId != null) {
                    TextButton(onClick = { onNavigateToProposal(bron.channelId, bron.messageId) }) { Text("Naar het voorstel in het kanaal") }
                }
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    Text("Score ${wens.score}", style = MaterialTheme.typography.titleMedium)
                    VoteButtonsRow(selected = wens.jouwStem, onSelect = vm::onVote, modifier = Modifier.weight(1f), enabled = canEdit && wens.magStemmen)
                    FollowPill(following = wens.volgtJe, onClick = vm::onToggleFollow)
                }
                OutlinedButton(onClick = vm::onToggleOokLastVan, enabled = canEdit) {
                    Text(if (wens.jijHeeftOokLast) "Ik heb er ook last van ✓" else "Ik heb er ook last van (${wens.ookLastVanAantal})")
                }
                if (wens.magBewerken && canEdit) OutlinedButton(onClick = onEdit) { Text("Bewerken") }

                Text("Bijlagen", style = MaterialTheme.typography.titleMedium)
                wens.bijlagen.forEach { bijlage ->
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text(
                            bijlage.origineleNaam ?: "bijlage",
                            Modifier.weight(1f).clickable {
                                if (wensBijlagePresentatie(bijlage.soort) == WensBijlagePresentatie.BESTAND) vm.onOpenBijlage(bijlage) else inKijker = bijlage
                            }.padding(vertical = 6.dp),
                            color = MaterialTheme.colorScheme.primary,
                        )
                        if (wens.magBewerken && canEdit) {
                            IconButton(onClick = { vm.onVerwijderBijlage(bijlage.id) }) { Icon(Icons.Filled.Delete, contentDescription = "Bijlage verwijderen") }
                        }
                    }
                }
                val index = state.bijlageIndex
                if (state.isUploadingBijlage && index != null) {
                    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        TransferProgressIndicator(state.bijlageUploadProgress, size = 16.dp)
                        Text(bijlageVoortgangLabel(index, state.bijlageTotaal))
                    }
                } else if (canEdit) {
                    TextButton(onClick = kiesBijlagen) { Text("Bijlage toevoegen") }
                }
                WensBijlageFoutMelding(state.bijlageFouten, onOpnieuw = kiesBijlagen, onSluiten = vm::onSluitBijlageFouten)

                if (state.isAdmin && canEdit) WensBeheer(state, vm)

                Text("Reacties", style = MaterialTheme.typography.titleMedium)
                wens.reacties.forEach { reactie ->
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Column(Modifier.weight(1f)) {
                            Text(reactie.tekst)
                            Text("${reactie.doorNaam ?: "?"} · ${formatShortDate(reactie.createdAt)}", style = MaterialTheme.typography.bodySmall)
                        }
                        if (state.isAdmin || reactie.doorNaam == me.name) {
                            IconButton(onClick = { vm.onVerwijderReactie(reactie.id) }) { Icon(Icons.Filled.Delete, contentDescription = "Reactie verwijderen") }
                        }
                    }
                }
                if (wens.magReageren && canEdit) {
                    OutlinedTextField(state.nieuweReactieTekst, vm::onReactieTekstChange, Modifier.fillMaxWidth(), label = { Text("Reageer") })
                    Button(onClick = vm::onPlaatsReactie, enabled = state.nieuweReactieTekst.isNotBlank()) { Text("Plaatsen") }
                }
            }
        }
    }
    inKijker?.let { b ->
        MediaKijker(
            items = listOf(MediaKijkerItem(MediaBron.Web(absoluteUrl(b.url)), mediaSoortVanBijlage(b.soort), titel = b.origineleNaam)),
            okHttpClient = okHttpClient,
            onDismiss = { inKijker = null },
            videoCache = videoCache,
        )
    }
    state.bijlageDownloadProgress?.let { voortgang ->
        AlertDialog(
            onDismissRequest = vm::onCancelBijlageDownload,
            title = { Text("Bijlage ophalen…") },
            text = { TransferProgressIndicator(voortgang, size = 32.dp) },
            confirmButton = {},
            dismissButton = { TextButton(onClick = vm::onCancelBijlageDownload) { Text("Annuleren") } },
        )
    }
    state.ruilContext?.let { ruil ->
        WensenRuilDialog(fout = ruil.fout, wensTitel = ruil.wensTitel, onKiesRuil = vm::onKiesRuil, onDismiss = vm::onDismissRuilDialog)
    }
}

/** De beheerknoppen: status zetten (met concept voor live/afgewezen), terugdraaien, samenvoegen en heropenen. */
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun WensBeheer(state: WensenDetailUiState, vm: WensenDetailViewModel) {
    val wens = state.wens ?: return
    Text("Beheer", style = MaterialTheme.typography.titleMedium)
    FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        listOf("gepland" to "Gepland", "in_aanbouw" to "In aanbouw", "live" to "Live", "afgewezen" to "Afwijzen").forEach { (status, label) ->
            OutlinedButton(onClick = { vm.onTapStatusButton(status) }) { Text(label) }
        }
        if (wens.magTerugdraaien) OutlinedButton(onClick = vm::onTerugdraaien) { Text("Terugdraaien") }
        OutlinedButton(onClick = vm::onOpenMergeSearch) { Text("Samenvoegen") }
        if (wens.magHeropenen) OutlinedButton(onClick = vm::onOpenHeropenDialog) { Text("Heropenen") }
    }
    state.statusDraft?.let { status ->
        AlertDialog(
            onDismissRequest = vm::onCancelStatusDraft,
            title = { Text(if (status == "afgewezen") "Waarom afwijzen?" else "Naar $status") },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    state.wipVolFout?.let { Text(it.melding, color = MaterialTheme.colorScheme.error) }
                    when (status) {
                        "afgewezen" -> OutlinedTextField(state.afwijzingRedenDraft, vm::onAfwijzingRedenChange, label = { Text("Reden") })
                        "live" -> OutlinedTextField(state.releaseDraft, vm::onReleaseChange, label = { Text("Release-notitie") })
                    }
                }
            },
            confirmButton = {
                if (state.wipVolFout != null) {
                    TextButton(onClick = vm::onForceerWip) { Text("Toch in aanbouw") }
                } else {
                    TextButton(onClick = vm::onBevestigStatusDraft) { Text("Bevestigen") }
                }
            },
            dismissButton = { TextButton(onClick = vm::onCancelStatusDraft) { Text("Annuleren") } },
        )
    }
    if (state.showMergeSearch) {
        AlertDialog(
            onDismissRequest = vm::onCloseMergeSearch,
            title = { Text("Samenvoegen met…") },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    OutlinedTextField(state.mergeQuery, vm::onMergeQueryChange, label = { Text("Zoek een wens") }, singleLine = true)
                    if (state.isMergeSearching) CircularProgressIndicator()
                    state.mergeResults.forEach { kandidaat ->
                        Text(kandidaat.titel, Modifier.fillMaxWidth().clickable { vm.onKiesMergeDoel(kandidaat.id) }.padding(vertical = 6.dp))
                    }
                }
            },
            confirmButton = {},
            dismissButton = { TextButton(onClick = vm::onCloseMergeSearch) { Text("Annuleren") } },
        )
    }
    if (state.showHeropenDialog) {
        AlertDialog(
            onDismissRequest = vm::onCloseHeropenDialog,
            title = { Text("Heropenen") },
            text = { OutlinedTextField(state.heropenToelichting, vm::onHeropenToelichtingChange, label = { Text("Toelichting") }) },
            confirmButton = {
                TextButton(onClick = vm::onBevestigHeropenen, enabled = state.heropenToelichting.isNotBlank()) { Text("Heropenen") }
            },
            dismissButton = { TextButton(onClick = vm::onCloseHeropenDialog) { Text("Annuleren") } },
        )
    }
}

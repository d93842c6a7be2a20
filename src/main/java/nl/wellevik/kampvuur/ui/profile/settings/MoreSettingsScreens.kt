package nl.wellevik.kampvuur.ui.profile.settings

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import nl.wellevik.kampvuur.R
import nl.wellevik.kampvuur.data.location.LocationRepository
import nl.wellevik.kampvuur.data.members.MembersRepository
import nl.wellevik.kampvuur.data.notifications.NotificationsRepository
import nl.wellevik.kampvuur.data.settings.FikkieTipsRepository
import nl.wellevik.kampvuur.data.settings.ThemeMode
import nl.wellevik.kampvuur.data.settings.ThemeRepository
import nl.wellevik.kampvuur.data.util.ApiResult
import nl.wellevik.kampvuur.data.util.formatRelativeTime
import nl.wellevik.kampvuur.location.LocationSharingController
import nl.wellevik.kampvuur.network.dto.AlleSluimerDto
import nl.wellevik.kampvuur.network.dto.LocationMode
import nl.wellevik.kampvuur.network.dto.LocationStatusDto
import nl.wellevik.kampvuur.network.dto.QuietHoursDto
import nl.wellevik.kampvuur.ui.common.InlineNotice
import nl.wellevik.kampvuur.ui.common.SubScreenScaffold

/** Een keuzerij met rondje; de hele rij kiest. */
@Composable
private fun KeuzeRij(label: String, uitleg: String?, gekozen: Boolean, enabled: Boolean = true, onKies: () -> Unit) {
    Row(
        Modifier.fillMaxWidth().clickable(enabled = enabled, onClick = onKies).padding(horizontal = 16.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        RadioButton(selected = gekozen, onClick = null, enabled = enabled)
        Column(Modifier.padding(start = 12.dp)) {
            Text(label, style = MaterialTheme.typography.bodyLarge)
            uitleg?.let { Text(it, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant) }
        }
    }
}

/** Stille uren: aan/uit en van-tot (UU:MM), standaard de tijden die de server voorstelt. */
@Composable
internal fun QuietHoursScreen(membersRepository: MembersRepository, onBack: () -> Unit) {
    var data by remember { mutableStateOf<QuietHoursDto?>(null) }
    var van by remember { mutableStateOf("") }
    var tot by remember { mutableStateOf("") }
    var melding by remember { mutableStateOf<String?>(null) }
    val scope = rememberCoroutineScope()
    fun toon(d: QuietHoursDto) {
        data = d
        van = d.startsAt ?: d.defaults?.startsAt.orEmpty()
        tot = d.endsAt ?: d.defaults?.endsAt.orEmpty()
    }
    fun bewaar(aan: Boolean) = scope.launch {
        when (val r = membersRepository.setQuietHours(aan, van.takeIf { aan }, tot.takeIf { aan })) {
            is ApiResult.Success -> toon(r.value)
            is ApiResult.Failure -> melding = r.detail ?: "Kon stille uren niet opslaan"
        }
    }
    LaunchedEffect(Unit) {
        when (val r = membersRepository.getQuietHours()) {
            is ApiResult.Success -> toon(r.value)
            is ApiResult.Failure -> melding = r.detail ?: "Kon stille uren niet laden"
        }
    }
    SubScreenScaffold("Stille uren", onBack) {
        val d = data ?: run {
            Column { InlineNotice(melding, { melding = null }); CircularProgressIndicator(Modifier.padding(16.dp)) }
            return@SubScreenScaffold
        }
        Column(Modifier.padding(16.dp)) {
            InlineNotice(melding, { melding = null })
            SettingsGroup {
                SettingsToggleRow("Stille uren", d.enabled, { aan -> bewaar(aan) })
            }
            if (d.enabled) {
                Row(Modifier.padding(top = 12.dp)) {
                    OutlinedTextField(van, { van = it }, label = { Text("Van") }, singleLine = true, modifier = Modifier.weight(1f).padding(end = 8.dp))
                    OutlinedTextField(tot, { tot = it }, label = { Text("Tot") }, singleLine = true, modifier = Modifier.weight(1f))
                }
                Button(onClick = { bewaar(true) }, modifier = Modifier.fillMaxWidth().padding(top = 8.dp)) { Text("Opslaan") }
            }
            Text(
                "Tijdens stille uren krijg je geen pushmeldingen.",
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                modifier = Modifier.padding(top = 12.dp),
            )
        }
    }
}

/** Alles stil zetten: een sluimerduur kiezen, of het sluimeren beëindigen; ook per-kanaal-sluimers. */
@Composable
internal fun AlleSluimerScreen(repository: NotificationsRepository, onBack: () -> Unit) {
    var data by remember { mutableStateOf<AlleSluimerDto?>(null) }
    var melding by remember { mutableStateOf<String?>(null) }
    val scope = rememberCoroutineScope()
    fun doe(actie: suspend () -> ApiResult<AlleSluimerDto>) = scope.launch {
        when (val r = actie()) {
            is ApiResult.Success -> data = r.value
            is ApiResult.Failure -> melding = r.detail ?: "Kon sluimeren niet aanpassen"
        }
    }
    LaunchedEffect(Unit) { doe { repository.getAlleSluimer() } }
    SubScreenScaffold("Alles stil zetten", onBack) {
        Column(Modifier.verticalScroll(rememberScrollState()).padding(vertical = 8.dp)) {
            InlineNotice(melding, { melding = null })
            val d = data ?: run { CircularProgressIndicator(Modifier.padding(16.dp)); return@Column }
            val tot = d.tot
            if (tot != null) {
                Text("Alles staat stil tot ${formatRelativeTime(tot)}", modifier = Modifier.padding(16.dp))
                TextButton(onClick = { doe { repository.deleteAlleSluimer() } }, modifier = Modifier.padding(horizontal = 8.dp)) {
                    Text("Weer aanzetten")
                }
            } else {
                d.opties.forEach { optie ->
                    KeuzeRij(optie.label, null, gekozen = false) { doe { repository.updateAlleSluimer(optie.uren) } }
                }
            }
            if (d.kanalen.isNotEmpty()) {
                Text("Gesluimerde kanalen", style = MaterialTheme.typography.labelLarge, modifier = Modifier.padding(16.dp))
                d.kanalen.forEach { k ->
                    Text("#${k.channelName} · tot ${formatRelativeTime(k.tot)}", modifier = Modifier.padding(horizontal = 16.dp, vertical = 4.dp))
                }
            }
        }
    }
}

/** Thema: systeem, licht of donker; geldt meteen. */
@Composable
internal fun ThemeScreen(themeRepository: ThemeRepository, onBack: () -> Unit) {
    val huidig by themeRepository.themeMode.collectAsState()
    SubScreenScaffold("Thema", onBack) {
        Column(Modifier.padding(vertical = 8.dp)) {
            listOf(ThemeMode.SYSTEM to "Zoals het toestel", ThemeMode.LIGHT to "Licht", ThemeMode.DARK to "Donker").forEach { (mode, label) ->
                KeuzeRij(label, null, mode == huidig) { themeRepository.setThemeMode(mode) }
            }
        }
    }
}

/** Fikkie-tips aan of uit. */
@Composable
internal fun FikkieTipsScreen(repository: FikkieTipsRepository, onBack: () -> Unit) {
    val aan by repository.tipsEnabled.collectAsState()
    SubScreenScaffold("Fikkie", onBack) {
        Column(Modifier.padding(16.dp)) {
            SettingsGroup { SettingsToggleRow("Tips van Fikkie tonen", aan, repository::setTipsEnabled) }
        }
    }
}

/** Locatie delen: altijd of nooit; de controller volgt de nieuwe stand. */
@Composable
internal fun LocationSharingScreen(
    repository: LocationRepository,
    controller: LocationSharingController,
    onBack: () -> Unit,
) {
    var status by remember { mutableStateOf<LocationStatusDto?>(null) }
    var bezig by remember { mutableStateOf(false) }
    var melding by remember { mutableStateOf<String?>(null) }
    val scope = rememberCoroutineScope()
    LaunchedEffect(Unit) {
        when (val r = repository.getMyStatus()) {
            is ApiResult.Success -> status = r.value
            is ApiResult.Failure -> melding = r.detail ?: "Kon je locatie-instelling niet laden"
        }
    }
    val opties = listOf(
        LocationModeOption(LocationMode.ALWAYS, stringResource(R.string.kaart_stand_altijd_titel), stringResource(R.string.kaart_stand_altijd_uitleg)),
        LocationModeOption(LocationMode.NEVER, stringResource(R.string.kaart_stand_nooit_titel), stringResource(R.string.kaart_stand_nooit_uitleg)),
    )
    SubScreenScaffold(stringResource(R.string.kaart_stand_titel), onBack) {
        Column(Modifier.padding(vertical = 8.dp)) {
            InlineNotice(melding, { melding = null })
            val huidig = status ?: run { CircularProgressIndicator(Modifier.padding(16.dp)); return@Column }
            opties.forEach { optie ->
                KeuzeRij(optie.label, optie.explanation, optie.mode == huidig.mode, enabled = !bezig) {
                    bezig = true
                    scope.launch {
                        when (val r = repository.setMode(optie.mode)) {
                            is ApiResult.Success -> {
                                status = r.value
                                controller.apply(r.value)
                                if (r.value.enabled) controller.onSharingEnabled()
                            }
                            is ApiResult.Failure -> melding = r.detail ?: "Kon je locatie-instelling niet opslaan"
                        }
                        bezig = false
                    }
                }
            }
        }
    }
}

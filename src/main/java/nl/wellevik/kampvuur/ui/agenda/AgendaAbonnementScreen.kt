/*
 * Subscription screen for agenda sources that renders the view model's uiState as one card per
 * source, plus two confirmation dialogs. Every user action is a view model call: subscribing and
 * the switches act directly, while renew and revoke first set a confirmation in state that the
 * dialogs at the end render. While state.bezigMetBron is set, every card's controls are disabled,
 * so only one action runs across all sources. Errors appear as an inline notice at the top.
 */
package nl.wellevik.kampvuur.ui.agenda

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import nl.wellevik.kampvuur.network.dto.AgendaBronDto
import nl.wellevik.kampvuur.ui.common.InlineNotice
import nl.wellevik.kampvuur.ui.common.SubScreenScaffold
import nl.wellevik.kampvuur.ui.theme.LocalKampvuurExtraColors

/**
 * Agenda-abonnementen: per bron aanmelden, de link vernieuwen of intrekken (beide na bevestiging)
 * en verjaardagen/F1 erbij zetten. Eén handeling tegelijk; fouten verschijnen bovenaan.
 */
@Composable
fun AgendaAbonnementScreen(viewModel: AgendaAbonnementViewModel, onBack: () -> Unit) {
    val state by viewModel.uiState.collectAsState()
    SubScreenScaffold(title = "Abonnementen", onBack = onBack) {
        Column {
            // Dismissing the notice calls ververs, so closing an error also reloads.
            InlineNotice(message = state.foutTekst, onDismiss = viewModel::ververs)
            // The spinner shows only while loading with no sources yet; with sources present, a
            // reload keeps the list without a spinner.
            if (state.isLaden && state.bronnen.isEmpty()) CircularProgressIndicator(Modifier.align(Alignment.CenterHorizontally))
            LazyColumn(contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                // Sources are keyed by their bron field. bezig is true for every card while any
                // source is busy, not only for the source being handled.
                items(state.bronnen, key = { it.bron }) { bron ->
                    BronKaart(bron, bezig = state.bezigMetBron != null, viewModel)
                }
            }
        }
    }
    // Each confirmation renders while its own state field is set, and both share
    // onBevestigingGeannuleerd for cancelling.
    state.vernieuwBevestiging?.let {
        Bevestiging("Link vernieuwen?", "De oude link van ${it.label} werkt daarna niet meer.", viewModel::onVernieuwBevestigd, viewModel::onBevestigingGeannuleerd)
    }
    state.intrekBevestiging?.let {
        Bevestiging("Abonnement intrekken?", "Agenda-apps met de link van ${it.label} krijgen geen afspraken meer.", viewModel::onIntrekBevestigd, viewModel::onBevestigingGeannuleerd)
    }
}

/**
 * One card per source. The link shown for a subscribed source prefers webcalUrl over icsUrl and is
 * omitted when both are null.
 */
@Composable
private fun BronKaart(bron: AgendaBronDto, bezig: Boolean, viewModel: AgendaAbonnementViewModel) {
    Card(Modifier.fillMaxWidth()) {
        Column(Modifier.fillMaxWidth().padding(12.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            Text(bron.label, fontWeight = FontWeight.SemiBold)
            Text(bron.uitleg, fontSize = 12.sp, color = LocalKampvuurExtraColors.current.dimmedText)
            // return@Column ends the column's content early, so an unsubscribed source gets only
            // its label, explanation and the subscribe button, without the link, switches or
            // renew/revoke buttons.
            if (!bron.geabonneerd) {
                Button(onClick = { viewModel.onAanmelden(bron) }, enabled = !bezig) { Text("Abonneren") }
                return@Column
            }
            (bron.webcalUrl ?: bron.icsUrl)?.let { SelectionContainer { Text(it, fontSize = 12.sp) } }
            // Each extra switch appears only when the source allows it.
            if (bron.verjaardagenErbijMogelijk) {
                Schakelaar("Verjaardagen erbij", bron.verjaardagenErbij, bezig) { viewModel.onVerjaardagenErbij(bron, it) }
            }
            if (bron.f1ErbijMogelijk) {
                Schakelaar("F1-sessies erbij", bron.f1Erbij, bezig) { viewModel.onF1Erbij(bron, it) }
            }
            // Renew and revoke only ask; the actual step follows the confirmation dialog rendered
            // in AgendaAbonnementScreen.
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedButton(onClick = { viewModel.onVernieuwGevraagd(bron) }, enabled = !bezig) { Text("Vernieuwen") }
                TextButton(onClick = { viewModel.onIntrekGevraagd(bron) }, enabled = !bezig) {
                    Text("Intrekken", color = MaterialTheme.colorScheme.error)
                }
            }
        }
    }
}

/**
 * A labelled switch that is disabled while any source is busy; the new value goes straight to
 * onWissel.
 */
@Composable
private fun Schakelaar(label: String, aan: Boolean, bezig: Boolean, onWissel: (Boolean) -> Unit) {
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Text(label, modifier = Modifier.weight(1f), fontSize = 14.sp)
        Switch(checked = aan, onCheckedChange = onWissel, enabled = !bezig)
    }
}

/**
 * Yes/cancel dialog; tapping outside counts as cancel because onDismissRequest is onNee.
 */
@Composable
private fun Bevestiging(titel: String, tekst: String, onJa: () -> Unit, onNee: () -> Unit) {
    AlertDialog(
        onDismissRequest = onNee,
        title = { Text(titel) },
        text = { Text(tekst) },
        confirmButton = { TextButton(onClick = onJa) { Text("Ja") } },
        dismissButton = { TextButton(onClick = onNee) { Text("Annuleren") } },
    )
}

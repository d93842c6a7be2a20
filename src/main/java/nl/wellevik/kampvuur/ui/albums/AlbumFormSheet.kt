/*
 * Shows the album form in a bottom sheet driven entirely by AlbumFormViewModel. Every field shows
 * a value from uiState and sends each edit straight to the matching view model handler. Saving
 * goes through opslaan, and the result comes back as a one-off Opgeslagen event that is passed to
 * onSaved. Dismissing the sheet only calls onDismiss and does not save.
 */
package nl.wellevik.kampvuur.ui.albums

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import nl.wellevik.kampvuur.data.albums.AlbumKoppeling
import nl.wellevik.kampvuur.network.dto.AlbumOut

/**
 * Het formulier voor een nieuw of te bewerken album: naam, omschrijving, datum, besloten en de
 * koppeling aan een afspraak of LAN-party.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AlbumFormSheet(viewModel: AlbumFormViewModel, onDismiss: () -> Unit, onSaved: (AlbumOut) -> Unit) {
    // Every field and button below reads from this one state snapshot and updates when the view
    // model emits a new state.
    val state by viewModel.uiState.collectAsState()
    // Keyed on the view model, so the collector is restarted only when a different view model is
    // passed in. It runs as long as the sheet is in composition.
    LaunchedEffect(viewModel) {
        viewModel.events.collect { event ->
            when (event) {
                is AlbumFormEvent.Opgeslagen -> onSaved(event.album)
            }
        }
    }
    // Saving calls only onSaved, not onDismiss.
    ModalBottomSheet(onDismissRequest = onDismiss) {
        Column(Modifier.padding(horizontal = 20.dp).padding(bottom = 24.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // isBewerken is read from the view model itself, not from state, and picks both this
            // title and the button label.
            Text(if (viewModel.isBewerken) "Album bewerken" else "Nieuw album", style = MaterialTheme.typography.titleLarge)
            OutlinedTextField(state.naam, viewModel::onNaam, Modifier.fillMaxWidth(), label = { Text("Naam") }, singleLine = true)
            OutlinedTextField(state.omschrijving, viewModel::onOmschrijving, Modifier.fillMaxWidth(), label = { Text("Omschrijving") })
            // The date is passed on as raw text; this composable does not parse or check it.
            OutlinedTextField(
                state.datum,
                viewModel::onDatum,
                Modifier.fillMaxWidth(),
                label = { Text("Datum (jjjj-mm-dd)") },
                singleLine = true,
            )
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text("Besloten: alleen leden zien het", Modifier.weight(1f))
                Switch(state.besloten, viewModel::onBesloten)
            }
            Text("Hoort bij", style = MaterialTheme.typography.titleSmall)
            // The height cap keeps a long list of events and parties scrolling inside the sheet,
            // so the save button below stays in view.
            LazyColumn(Modifier.heightIn(max = 220.dp)) {
                item {
                    // "Hoort bij niets" is selected by a type check on Geen, not by comparing with
                    // an option.
                    KoppelingRij("Hoort bij niets", bijschrift = null, keuze = state.koppeling is AlbumKoppeling.Geen) {
                        viewModel.onKoppeling(AlbumKoppeling.Geen)
                    }
                }
                // Events come first, then parties. An option shows as selected when its koppeling
                // equals the one in state.
                items(state.afspraken + state.parties) { optie ->
                    KoppelingRij(optie.label, optie.subtitel, state.koppeling == optie.koppeling) { viewModel.onKoppeling(optie.koppeling) }
                }
            }
            // Tapping the error text calls onFoutGezien.
            state.fout?.let { Text(it, color = MaterialTheme.colorScheme.error, modifier = Modifier.clickable(onClick = viewModel::onFoutGezien)) }
            // Whether the button is enabled comes from magVersturen. While bezig is true, the
            // label is replaced by a small spinner.
            Button(onClick = viewModel::opslaan, enabled = state.magVersturen, modifier = Modifier.fillMaxWidth()) {
                if (state.bezig) CircularProgressIndicator(Modifier.padding(2.dp), strokeWidth = 2.dp)
                else Text(if (viewModel.isBewerken) "Opslaan" else "Album maken")
            }
        }
    }
}

/** Eén keuze in de koppelingslijst: label, optioneel bijschrift, en of hij gekozen is. */
@Composable
internal fun KoppelingRij(label: String, bijschrift: String?, keuze: Boolean, onClick: () -> Unit) {
    // The row and the radio button both call onClick, so tapping anywhere on the row selects it.
    Row(Modifier.fillMaxWidth().clickable(onClick = onClick).padding(vertical = 4.dp), verticalAlignment = Alignment.CenterVertically) {
        RadioButton(selected = keuze, onClick = onClick)
        Column {
            Text(label)
            bijschrift?.let { Text(it, style = MaterialTheme.typography.bodySmall) }
        }
    }
}

package nl.wellevik.kampvuur.ui.lan

import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import nl.wellevik.kampvuur.data.util.formatShortDate
import nl.wellevik.kampvuur.network.dto.LanQuoteDto
import nl.wellevik.kampvuur.ui.common.MascotEmptyState
import nl.wellevik.kampvuur.ui.common.MascotErrorState

/**
 * Het quoteboek: alle quotes, een gemarkeerde quote (uit een link), bewerken, geschiedenis en
 * (voor admins) verwijderen.
 */
@Composable
fun QuoteboekScreen(viewModel: QuoteboekViewModel, onBack: () -> Unit) {
    val state by viewModel.uiState.collectAsState()
    val context = LocalContext.current
    val lijst = rememberLazyListState()
    // Fouten en meldingen verschijnen één keer als toast, daarna worden ze gewist.
    LaunchedEffect(state.error, state.quotes.isEmpty()) {
        val fout = state.error
        if (fout != null && state.quotes.isNotEmpty()) {
            Toast.makeText(context, fout, Toast.LENGTH_SHORT).show()
            viewModel.onFoutGezien()
        }
    }
    LaunchedEffect(state.melding) {
        state.melding?.let {
            Toast.makeText(context, it, Toast.LENGTH_SHORT).show()
            viewModel.onMeldingGezien()
        }
    }
    LaunchedEffect(state.highlightQuoteId, state.quotes) {
        val id = state.highlightQuoteId ?: return@LaunchedEffect
        val index = state.quotes.indexOfFirst { it.id == id }
        if (index >= 0) lijst.animateScrollToItem(index)
    }
    Column(Modifier.fillMaxSize()) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Terug") }
            Text("Quoteboek", style = MaterialTheme.typography.titleLarge)
        }
        val fout = state.error
        when {
            state.isLoading && state.quotes.isEmpty() ->
                Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
            fout != null && state.quotes.isEmpty() -> MascotErrorState(fout, onRetry = viewModel::ververs)
            state.quotes.isEmpty() -> MascotEmptyState("Nog geen quotes in het boekje.")
            else -> LazyColumn(Modifier.fillMaxSize(), state = lijst) {
                items(state.quotes, key = { it.id }) { quote ->
                    QuoteRij(
                        quote = quote,
                        gemarkeerd = quote.id == state.highlightQuoteId,
                        magVerwijderen = viewModel.magVerwijderen,
                        onBewerk = { viewModel.onBewerk(quote) },
                        onGeschiedenis = { viewModel.onGeschiedenisGevraagd(quote) },
                        onVerwijder = { viewModel.onVerwijderGevraagd(quote) },
                    )
                }
            }
        }
    }
    state.bewerken?.let { bewerking ->
        AlertDialog(
            onDismissRequest = viewModel::onBewerkingGesloten,
            title = { Text("Quote bewerken") },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    OutlinedTextField(
                        bewerking.tekst,
                        { viewModel.onBewerkingChanged(bewerking.copy(tekst = it.take(QUOTE_TEKST_MAX))) },
                        label = { Text("Quote") },
                    )
                    OutlinedTextField(
                        bewerking.gezegdDoor,
                        { viewModel.onBewerkingChanged(bewerking.copy(gezegdDoor = it)) },
                        label = { Text("Gezegd door") },
                        singleLine = true,
                    )
                }
            },
            confirmButton = {
                TextButton(onClick = viewModel::onBewerkingOpgeslagen, enabled = !bewerking.isOpslaan) { Text("Opslaan") }
            },
            dismissButton = { TextButton(onClick = viewModel::onBewerkingGesloten) { Text("Annuleren") } },
        )
    }
    state.geschiedenisVoor?.let {
        AlertDialog(
            onDismissRequest = viewModel::onGeschiedenisGesloten,
            title = { Text("Geschiedenis") },
            text = {
                val revisies = state.revisies
                if (revisies == null) {
                    CircularProgressIndicator()
                } else if (revisies.isEmpty()) {
                    Text("Nooit bewerkt.")
                } else {
                    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                        revisies.forEach { r -> Text("${formatShortDate(r.createdAt)}: ${r.text}") }
                    }
                }
            },
            confirmButton = { TextButton(onClick = viewModel::onGeschiedenisGesloten) { Text("Sluiten") } },
        )
    }
    state.verwijderBevestiging?.let {
        AlertDialog(
            onDismissRequest = viewModel::onVerwijderGeannuleerd,
            title = { Text("Quote verwijderen?") },
            text = { Text("\"${it.text}\"") },
            confirmButton = { TextButton(onClick = viewModel::onVerwijderBevestigd) { Text("Verwijderen") } },
            dismissButton = { TextButton(onClick = viewModel::onVerwijderGeannuleerd) { Text("Annuleren") } },
        )
    }
}

@Composable
private fun QuoteRij(
    quote: LanQuoteDto,
    gemarkeerd: Boolean,
    magVerwijderen: Boolean,
    onBewerk: () -> Unit,
    onGeschiedenis: () -> Unit,
    onVerwijder: () -> Unit,
) {
    val achtergrond = if (gemarkeerd) MaterialTheme.colorScheme.primaryContainer else MaterialTheme.colorScheme.surface
    Column(Modifier.fillMaxWidth().background(achtergrond).padding(horizontal = 16.dp, vertical = 10.dp)) {
        Text("\u201C${quote.text}\u201D", style = MaterialTheme.typography.bodyLarge)
        val door = quote.saidByDisplay ?: quote.saidByName
        Text(
            listOfNotNull(door?.let { "— $it" }, quote.partyLabel, formatShortDate(quote.createdAt)).joinToString(" · "),
            style = MaterialTheme.typography.bodySmall,
        )
        Row {
            TextButton(onClick = onBewerk) { Text("Bewerken") }
            if (quote.updatedAt != null) TextButton(onClick = onGeschiedenis) { Text("Geschiedenis") }
            if (magVerwijderen) TextButton(onClick = onVerwijder) { Text("Verwijderen") }
        }
    }
}

/*
 * Shows the outcome of a finished daily quiz, driven entirely by the view model's `uiState`. The
 * main area shows one of three things: a spinner, an error with a retry button, or the result
 * list. `UitslagContent` builds the header, then one `AntwoordRij` per answer. Clicks are passed
 * back to view-model callbacks. The report dialog and the share sheet sit outside that choice and
 * appear on top of it whenever their state fields are set. The report flow spans two calls: a row
 * sends its `vraagId` to `onMeldKnopGeklikt`, and the dialog later sends only the typed reason to
 * `onMeldBevestigd`.
 */
package nl.wellevik.kampvuur.ui.dagquiz

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import nl.wellevik.kampvuur.data.channel.ChannelRepository
import nl.wellevik.kampvuur.data.chat.ChatRepository
import nl.wellevik.kampvuur.network.dto.DagquizAntwoordDetailDto
import nl.wellevik.kampvuur.network.dto.DagquizUitslagDto
import nl.wellevik.kampvuur.ui.common.MascotErrorState

/**
 * Uitslag na invullen van de dagquiz: score-header, antwoordoverzicht per vraag en een
 * "Deel uitslag"-actie. De repositories worden doorgegeven aan de deel-sheet.
 */
@Composable
fun DagquizResultScreen(
    viewModel: DagquizResultViewModel,
    channelRepository: ChannelRepository,
    chatRepository: ChatRepository,
    modifier: Modifier = Modifier,
) {
    val state by viewModel.uiState.collectAsState()

    // The branches are checked in order, so `isLoading` wins even when `error` or `uitslag` is
    // also set. If all three are false or null, the main area renders nothing.
    when {
        state.isLoading -> Column(
            modifier = modifier.fillMaxSize().padding(24.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) { CircularProgressIndicator() }

        // `state` is a delegated local, so Kotlin cannot smart-cast `state.error`. The fallback
        // text keeps the argument non-null even though this branch already checked for null.
        state.error != null -> MascotErrorState(
            message = state.error ?: "Kon de uitslag niet laden",
            onRetry = viewModel::retry,
            modifier = modifier.fillMaxSize().padding(24.dp),
        )

        // The `!!` is needed for the same reason: the earlier null check does not smart-cast
        // through the delegate.
        state.uitslag != null -> UitslagContent(
            dto = state.uitslag!!,
            gemeldeVraagIds = state.gemeldeVraagIds,
            onMeldKnopGeklikt = viewModel::onMeldKnopGeklikt,
            onDeelKnopGeklikt = viewModel::onDeelKnopGeklikt,
            modifier = modifier,
        )
    }

    // The question id itself is not passed to the dialog. Only its presence decides whether the
    // dialog is shown, so confirming hands back just the reason.
    state.meldDialoogVoorVraagId?.let {
        MeldDialoog(
            onBevestig = viewModel::onMeldBevestigd,
            onDismiss = viewModel::onMeldDialoogSluiten,
        )
    }

    // An empty string is passed when there is no result yet, so the sheet can still open before
    // `uitslag` has loaded.
    if (state.deelSheetOpen) {
        DagquizShareSheet(
            deelkaart = state.uitslag?.deelkaart ?: "",
            channelRepository = channelRepository,
            chatRepository = chatRepository,
            onDismiss = viewModel::onDeelSheetGesloten,
        )
    }
}

@Composable
private fun UitslagContent(
    dto: DagquizUitslagDto,
    gemeldeVraagIds: Set<Int>,
    onMeldKnopGeklikt: (Int) -> Unit,
    onDeelKnopGeklikt: () -> Unit,
    modifier: Modifier = Modifier,
) {
    LazyColumn(
        modifier = modifier.fillMaxSize(),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        item {
            Column(
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.spacedBy(8.dp),
                modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp),
            ) {
                KampvuurMark(tekengrootte = 84.dp, branden = 1)
                // The total is the number of answer entries, not a separate field. For example,
                // `aantalGoed` 3 with 5 answers reads "3 van de 5 goed".
                Text(
                    text = "${dto.aantalGoed} van de ${dto.antwoorden.size} goed",
                    fontSize = 18.sp,
                    fontWeight = FontWeight.ExtraBold,
                )
                Text(
                    text = dto.puntenLabel(),
                    color = MaterialTheme.colorScheme.primary,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Bold,
                )
            }
        }

        item {
            Sectiekop(
                titel = "Jouw antwoorden",
                kicker = "",
            )
        }

        // Keying by `vraagId` keeps row state tied to a question rather than a position. Compose
        // requires these keys to be unique, so duplicate question ids in `antwoorden` would fail
        // at runtime.
        items(
            count = dto.antwoorden.size,
            key = { index -> dto.antwoorden[index].vraagId },
        ) { index ->
            val antwoord = dto.antwoorden[index]
            AntwoordRij(
                dto = antwoord,
                gemeld = antwoord.vraagId in gemeldeVraagIds,
                onMeldKnopGeklikt = onMeldKnopGeklikt,
            )
        }

        item {
            Sectiekop(titel = "Verder", kicker = "")
        }

        item {
            Knop(
                label = "📤 Deel uitslag",
                kern = true,
                onClick = onDeelKnopGeklikt,
                modifier = Modifier.fillMaxWidth(),
            )
        }
    }
}

/** Korte punten-regel voor de uitslag. */
internal fun DagquizUitslagDto.puntenLabel(): String =
    "$punten punten"

/**
 * Eén vraag in de antwoordoverzicht: vraagtekst, GOED/FOUT (met het juiste antwoord bij
 * een fout), en een Melden-knop die afgegrijsd wordt zodra de vraag al gemeld is.
 */
@Composable
private fun AntwoordRij(
    dto: DagquizAntwoordDetailDto,
    gemeld: Boolean,
    onMeldKnopGeklikt: (Int) -> Unit,
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = dto.vraag,
                fontSize = 13.5.sp,
                fontWeight = FontWeight.SemiBold,
            )
            // A correct answer with `punten` 2 reads "Goed · +2". A wrong one shows the right
            // answer instead of points.
            Text(
                text = if (dto.correct) {
                    "Goed · +${dto.punten}"
                } else {
                    "Fout · het juiste antwoord was ${dto.juisteAntwoord}"
                },
                color = if (dto.correct) MaterialTheme.colorScheme.primary
                else MaterialTheme.colorScheme.error,
                fontSize = 12.sp,
            )
        }
        // Once a question is in `gemeldeVraagIds`, the button is disabled, so the same question
        // cannot be reported twice from this screen.
        TextButton(
            onClick = { onMeldKnopGeklikt(dto.vraagId) },
            enabled = !gemeld,
        ) {
            Text(
                text = if (gemeld) "🚩 Gemeld" else "🚩 Melden",
                fontSize = 12.sp,
            )
        }
    }
}

/** Mini-dialoog om waarom een quizvraag gemeld wordt te vragen. */
@Composable
private fun MeldDialoog(
    onBevestig: (String) -> Unit,
    onDismiss: () -> Unit,
) {
    // `reden` lives only as long as the dialog is composed. When `meldDialoogVoorVraagId` goes
    // back to null, the text is discarded, and the next report starts empty.
    var reden by remember { mutableStateOf("") }
    // Tapping outside the dialog or pressing back calls the same `onDismiss` as the cancel button.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(
                onClick = { onBevestig(reden) },
                enabled = reden.isNotBlank(),
            ) { Text("Melden") }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) { Text("Annuleren") }
        },
        title = { Text("Vraag melden") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Text(
                    text = "Wat klopt er niet aan deze vraag?",
                    fontSize = 13.sp,
                )
                // The reason is passed on exactly as typed, without trimming. The confirm button
                // stays disabled while the text is empty or only whitespace, such as "   ".
                OutlinedTextField(
                    value = reden,
                    onValueChange = { reden = it },
                    modifier = Modifier.fillMaxWidth(),
                )
            }
        },
    )
}

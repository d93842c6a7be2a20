/*
 * Builds the form for a new report from the view model's uiState flow, and passes every field edit
 * to a matching view-model handler. One-shot events from viewModel.events are forwarded to the
 * caller's onCreated and onError callbacks. Every way back (system back, the scaffold arrow and
 * the cancel button) goes through the single requestBack lambda. That lambda checks the submitting
 * and dirty state and may open a local confirm dialog. Attachments reach the view model through
 * the picker, and BijlagenField then shows either upload progress or the pick button.
 */
package nl.wellevik.kampvuur.ui.wensen

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AttachFile
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.Button
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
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
import nl.wellevik.kampvuur.ui.common.SubScreenScaffold
import nl.wellevik.kampvuur.ui.common.TransferProgressIndicator
import nl.wellevik.kampvuur.ui.theme.LocalKampvuurExtraColors

/**
 * Formulier voor een nieuwe melding (wens of bugrapportage).
 *
 * Terug tijdens het versturen doet niets. Is er al iets ingevuld, dan wordt
 * eerst om bevestiging gevraagd; anders gaat het scherm meteen dicht.
 */
@Composable
fun WensenCreateScreen(
    viewModel: WensenCreateViewModel,
    onBack: () -> Unit,
    onCreated: (wensId: Int, stemNietMeegekomen: Boolean, bijlageFouten: List<WensBijlageFout>) -> Unit,
    onError: (message: String) -> Unit,
) {
    // collectAsState recomposes the screen on every new state, and all fields below read from this
    // one snapshot.
    val state by viewModel.uiState.collectAsState()
    // The dialog flag lives only in this composable through remember, not in the view model, so it
    // is lost when the activity is recreated.
    var discardDialog by remember { mutableStateOf(false) }

    // Keyed on viewModel, so the collection starts once per view-model instance; the onCreated and
    // onError it calls are the ones captured when it was launched.
    LaunchedEffect(viewModel) {
        viewModel.events.collect { event ->
            when (event) {
                is WensenCreateEvent.Created ->
                    onCreated(
                        event.wensId,
                        event.stemNietMeegekomen,
                        event.bijlageFouten,
                    )
                is WensenCreateEvent.Error -> onError(event.message)
            }
        }
    }

    // Files chosen in the picker go straight to onBijlagenGekozen; this screen keeps no copy of
    // them.
    val pickBijlagen = rememberWensBijlagePicker(viewModel::onBijlagenGekozen)
    // Keyed on state as well as onBack, so the lambda reads the current isSubmitting and isDirty
    // values instead of those from an earlier composition.
    val requestBack = remember(onBack, state) {
        {
            // While submitting, back is swallowed completely: the BackHandler below has already
            // consumed the system event, so nothing navigates away.
            if (!state.isSubmitting) {
                if (state.isDirty()) discardDialog = true else onBack()
            }
        }
    }
    // The handler is always enabled, so system back can only leave the screen by way of
    // requestBack's checks.
    BackHandler { requestBack() }

    SubScreenScaffold(
        title = "Nieuwe melding",
        onBack = requestBack,
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .verticalScroll(rememberScrollState())
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(20.dp),
        ) {
            SoortField(soort = state.soort, onSelect = viewModel::onSelectSoort)

            TitelField(
                titel = state.titel,
                maxLength = state.keuzes?.maxTitel ?: 80,
                onChange = viewModel::onTitelChange,
            )

            OmschrijvingField(
                omschrijving = state.omschrijving,
                isBug = state.soort == "bug",
                onChange = viewModel::onOmschrijvingChange,
            )

            // The severity picker is composed only when soort is exactly "bug"; any other value
            // hides it.
            if (state.soort == "bug") {
                ErnstField(
                    selected = state.ernst,
                    keuzes = state.keuzes?.ernsten ?: emptyList(),
                    onSelect = viewModel::onSelectErnst,
                )
            }

            OnderdeelField(
                selected = state.onderdeel,
                opties = state.keuzes?.onderdelen ?: emptyList(),
                onSelect = viewModel::onSelectOnderdeel,
            )

            PlatformField(
                gekozen = state.platforms,
                opties = state.keuzes?.platforms ?: emptyList(),
                onToggle = viewModel::onTogglePlatform,
            )

            // A non-null bijlageIndex means an upload is running, which swaps the pick button for
            // a progress row.
            BijlagenField(
                bijlagen = state.bijlagen,
                index = state.bijlageIndex,
                voortgang = state.bijlageVoortgang,
                submitting = state.isSubmitting,
                onKies = { pickBijlagen() },
                onVerwijder = viewModel::onVerwijderBijlage,
            )

            StemField(
                current = state.stem,
                hint = "P1 dit eerst · P2 belangrijk · P3 graag · P4 leuk ooit",
                onSelect = viewModel::onSelectStem,
            )

            Text(
                text = "Je houdt deze melding automatisch bij. Dat kun je op de " +
                    "melding zelf uitzetten.",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                fontSize = 11.5.sp,
            )

            Row(
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.Top,
                modifier = Modifier.fillMaxWidth(),
            ) {
                OutlinedButton(
                    onClick = requestBack,
                    enabled = !state.isSubmitting,
                ) { Text("Annuleren") }
                // Whether the button is enabled comes only from kanVersturen in the state; this
                // screen adds no check of its own, unlike the cancel button.
                Button(
                    onClick = { viewModel.onVersturen() },
                    enabled = state.kanVersturen,
                    modifier = Modifier.weight(1f),
                ) {
                    // The label changes while isBijlagenBezig is true, so the user can tell the
                    // attachment phase from the rest of the submit.
                    Text(
                        if (state.isBijlagenBezig) "Bijlagen versturen…"
                        else "Versturen",
                    )
                }
            }
        }
    }

    if (discardDialog) {
        // Confirming clears the flag and calls onBack directly, not requestBack, so the dirty
        // check does not reopen this dialog.
        AlertDialog(
            onDismissRequest = { discardDialog = false },
            title = { Text("Formulier sluiten?") },
            confirmButton = {
                TextButton(
                    onClick = {
                        discardDialog = false
                        onBack()
                    },
                ) { Text("Toch sluiten") }
            },
            dismissButton = {
                TextButton(onClick = { discardDialog = false }) { Text("Blijven") }
            },
        )
    }
}

/**
 * Keuze van de eigen prioriteit, met een korte uitleg eronder.
 */
@Composable
private fun StemField(current: Int?, hint: String, onSelect: (Int?) -> Unit) {
    // The vote block sits in a rounded primaryContainer panel; current may be null, which
    // VoteButtonsRow receives unchanged as the selection.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(
                MaterialTheme.colorScheme.primaryContainer,
                RoundedCornerShape(12.dp),
            )
            .padding(14.dp),
        verticalArrangement = Arrangement.spacedBy(9.dp),
    ) {
        Text(
            text = "Hoe belangrijk is het voor jou?",
            fontSize = 12.5.sp,
            fontWeight = FontWeight.Bold,
        )
        VoteButtonsRow(
            selected = current,
            onSelect = onSelect,
        )
        // The hint text is supplied by the caller; here it is the P1 to P4 legend shown under the
        // buttons.
        Text(
            text = hint,
            color = LocalKampvuurExtraColors.current
                .accentTextOnSoft,
            fontSize = 11.5.sp,
        )
    }
}

/**
 * Shows the chosen attachments, and below them either a progress row while index is non-null or a
 * button that opens the picker.
 */
@Composable
fun BijlagenField(
    bijlagen: List<WensBijlageKeuze>,
    // null = er wordt op dit moment niet geupload.
    index: Int?,
    voortgang: Float?,
    submitting: Boolean,
    onKies: () -> Unit,
    onVerwijder: (WensBijlageKeuze) -> Unit,
) {
    Column(verticalArrangement = Arrangement.spacedBy(9.dp)) {
        FieldLabel("Bijlagen")
        // Removing items is turned off while submitting, so the list cannot change during the
        // send.
        WensBijlageKeuzeLijst(
            keuzes = bijlagen,
            onVerwijder = onVerwijder,
            verwijderbaar = !submitting,
        )
        // index alone picks the branch; voortgang is passed through as is to the indicator.
        if (index != null) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                TransferProgressIndicator(
                    progress = voortgang,
                    size = 16.dp,
                )
                Text(
                    text = bijlageVoortgangLabel(index, bijlagen.size),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    fontSize = 12.sp,
                )
            }
        } else {
            // The picker button is disabled during submit as well, so no new files can join a
            // request that is already running.
            OutlinedButton(onClick = onKies, enabled = !submitting) {
                Icon(
                    Icons.Filled.AttachFile,
                    contentDescription = null,
                    modifier = Modifier.size(16.dp),
                )
                // The two leading spaces act as the gap after the icon; the text changes once at
                // least one file has been chosen.
                Text(
                    if (bijlagen.isEmpty()) "  Bestanden kiezen"
                    else "  Nog meer kiezen",
                )
            }
        }
        Text(
            text = "Ze gaan mee zodra de melding is aangemaakt. Later iets " +
                "toevoegen kan ook, op de melding zelf.",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            fontSize = 11.5.sp,
        )
    }
}

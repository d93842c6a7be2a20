/*
 * Renders the edit form for one melding from the view model's `uiState` and sends every field
 * change, save and delete step back to the view model's handlers. One-shot results arrive on
 * `viewModel.events` and are passed on to the caller's callbacks. Below the save row, a delete
 * section only asks the view model to open a confirmation. The `showDeleteConfirm` state then
 * brings up the dialog, and only its confirm button calls `onBevestigWeghalen`.
 */
package nl.wellevik.kampvuur.ui.wensen

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.runtime.collectAsState
import nl.wellevik.kampvuur.network.dto.WensDetailOut
import nl.wellevik.kampvuur.ui.common.SubScreenScaffold

/**
 * Scherm "Melding bewerken". Hergebruikt de formuliervelden uit
 * `WensenFormFields.kt`.
 *
 * Onder de opslaan-knop zit een "WEGHALEN"-sectie: een rode weghaal-knop als
 * de melding weggehaald mag worden (`magVerwijderen`), anders alleen de
 * uitleg waarom niet (`verwijderBlokkade`). De weghaal-knop opent een
 * bevestig-dialog ("\"…\" weghalen?").
 *
 * @param viewModel het schermdatamodel ([WensenEditViewModel]).
 * @param onBack geroepen bij terug of annuleren.
 * @param onSaved geroepen met de bewaarde melding.
 * @param onDeleted geroepen na een geslaagde verwijdering.
 * @param onError geroepen met een foutmelding.
 */
@Composable
fun WensenEditScreen(
    viewModel: WensenEditViewModel,
    onBack: () -> Unit,
    onSaved: (WensDetailOut) -> Unit,
    onDeleted: () -> Unit,
    onError: (String) -> Unit,
) {
    // Every field is controlled by this snapshot, so each new `uiState` value recomposes the form.
    // Typed text only shows up once the view model has put it back into state.
    val state by viewModel.uiState.collectAsState()

    // Keyed on `viewModel`, so the collector starts once and keeps running while the screen is in
    // composition. It restarts only when a different view model is passed in.
    LaunchedEffect(viewModel) {
        viewModel.events.collect { event ->
            when (event) {
                is WensenEditEvent.Saved -> onSaved(event.wens)
                // Matched by equality rather than `is`, so this event carries no data.
                WensenEditEvent.Deleted -> onDeleted()
                is WensenEditEvent.Error -> onError(event.message)
            }
        }
    }

    SubScreenScaffold(
        title = "Melding bewerken",
        onBack = onBack,
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .verticalScroll(rememberScrollState())
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(20.dp),
        ) {
            // `keuzes` can be null. Each field then falls back to a title limit of 80 and empty
            // option lists, so the form still renders without the choices.
            val keuzes = state.keuzes

            SoortField(soort = state.soort, onSelect = viewModel::onSelectSoort)
            TitelField(
                titel = state.titel,
                maxLength = keuzes?.maxTitel ?: 80,
                onChange = viewModel::onTitelChange,
            )
            // `isBug` is derived from the same literal "bug" check that decides below whether the
            // ernst field is shown at all.
            OmschrijvingField(
                omschrijving = state.omschrijving,
                isBug = state.soort == "bug",
                onChange = viewModel::onOmschrijvingChange,
            )
            // Ernst is alleen van toepassing op bugs.
            if (state.soort == "bug") {
                ErnstField(
                    selected = state.ernst,
                    keuzes = keuzes?.ernsten ?: emptyList(),
                    onSelect = viewModel::onSelectErnst,
                )
            }
            OnderdeelField(
                selected = state.onderdeel,
                opties = keuzes?.onderdelen ?: emptyList(),
                onSelect = viewModel::onSelectOnderdeel,
            )
            PlatformField(
                gekozen = state.platforms,
                opties = keuzes?.platforms ?: emptyList(),
                onToggle = viewModel::onTogglePlatform,
            )

            // Cancel calls `onBack` directly without going through the view model. Save takes the
            // remaining width through `weight(1f)`.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.Top,
            ) {
                OutlinedButton(onClick = onBack) { Text("Annuleren") }
                // Whether saving is allowed comes entirely from `kanOpslaan`. While `isSubmitting`
                // is true, a small spinner replaces the label inside the same button.
                Button(
                    onClick = viewModel::onOpslaan,
                    enabled = state.kanOpslaan,
                    modifier = Modifier.weight(1f),
                ) {
                    if (state.isSubmitting) {
                        CircularProgressIndicator(modifier = Modifier.size(18.dp), strokeWidth = 2.dp)
                    } else {
                        Text("Opslaan")
                    }
                }
            }

            HorizontalDivider(modifier = Modifier.padding(vertical = 4.dp))
            // The section only opens the confirmation through `onOpenDeleteConfirm`. Nothing is
            // removed until the dialog's confirm button calls `onBevestigWeghalen`.
            WeghalenSectie(
                magVerwijderen = state.magVerwijderen,
                verwijderBlokkade = state.verwijderBlokkade,
                onWeghalen = viewModel::onOpenDeleteConfirm,
            )
        }
    }

    // Drawn outside the scaffold so it overlays the whole screen. It uses `titelOrigineel` rather
    // than the edited `titel`, so unsaved edits do not change the heading.
    if (state.showDeleteConfirm) {
        WensenDeleteConfirmDialog(
            titel = state.titelOrigineel,
            isDeleting = state.isDeleting,
            onConfirm = viewModel::onBevestigWeghalen,
            onDismiss = viewModel::onCloseDeleteConfirm,
        )
    }
}

/**
 * Shows one of three cases under its heading: a warning with a red button when deleting is
 * allowed, otherwise the blocking reason. When deleting is not allowed and `verwijderBlokkade` is
 * null, only the heading is shown.
 */
@Composable
private fun WeghalenSectie(
    magVerwijderen: Boolean,
    verwijderBlokkade: String?,
    onWeghalen: () -> Unit,
) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text(
            "MELDING WEGHALEN",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            fontSize = 11.sp,
        )
        if (magVerwijderen) {
            Text(
                "Definitief — er is niets meer om terug te halen. Gaat het gewoon niet " +
                    "gebeuren? Dan is \"Niet doen\" meestal beter, dat blijft leesbaar mét " +
                    "de reden.",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                fontSize = 11.5.sp,
            )
            // Both the text and the 1 dp border use the theme's error colour, so this outlined
            // button stands apart from the neutral cancel button above.
            OutlinedButton(
                onClick = onWeghalen,
                colors = ButtonDefaults.outlinedButtonColors(
                    contentColor = MaterialTheme.colorScheme.error,
                ),
                border = BorderStroke(
                    1.dp,
                    MaterialTheme.colorScheme.error,
                ),
                modifier = Modifier.fillMaxWidth(),
            ) {
                Text("Weghalen")
            }
        } else if (verwijderBlokkade != null) {
            Text(
                verwijderBlokkade,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                fontSize = 11.5.sp,
            )
        }
    }
}

/**
 * While `isDeleting` is true, both buttons are disabled and outside taps or back presses are
 * ignored. The dialog therefore stays open until the view model clears `showDeleteConfirm` or
 * `isDeleting`.
 */
@Composable
private fun WensenDeleteConfirmDialog(
    titel: String?,
    isDeleting: Boolean,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit,
) {
    AlertDialog(
        onDismissRequest = { if (!isDeleting) onDismiss() },
        title = { Text("\"$titel\" weghalen?") },
        text = { Text("Dit is definitief en kan niet worden teruggedraaid.") },
        confirmButton = {
            TextButton(
                onClick = onConfirm,
                enabled = !isDeleting,
            ) { Text("Weghalen") }
        },
        dismissButton = {
            TextButton(onClick = onDismiss, enabled = !isDeleting) { Text("Annuleren") }
        },
    )
}

package nl.wellevik.kampvuur.ui.main

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import nl.wellevik.kampvuur.data.settings.ReleaseNote
import nl.wellevik.kampvuur.data.settings.ReleaseNotes
import nl.wellevik.kampvuur.di.AppContainer
import nl.wellevik.kampvuur.ui.common.WhatsNewDialog

/**
 * Toont de "Wat is er nieuw"-popup als er een versieverhoging is geweest die
 * de gebruiker nog niet heeft gezien.
 *
 * Bij de allereerste keer opstarten (geen opgeslagen versie) wordt alleen de
 * huidige versie als gezien gemarkeerd.
 */
@Composable
fun WatIsErNieuwLaag(container: AppContainer) {
    // Holds only the notes still to show; an empty list means no dialog is composed.
    var nieuw by remember { mutableStateOf(emptyList<ReleaseNote>()) }

    // Keyed on Unit so the version check runs once per entry into composition, not on every
    // recomposition.
    LaunchedEffect(Unit) {
        val laatst = container.releaseNotesRepository.getLastSeenVersionCode()
        // A null stored version is treated as a fresh install: nothing is shown, only the current
        // version is recorded.
        if (laatst == null) {
            // Verse install — niets popupen, alleen vastleggen dat we er zijn.
            container.releaseNotesRepository.markSeen()
        } else if (laatst < 81) {
            // Takes notes newer than the last seen version up to 81; e.g. last seen 78 shows 79,
            // 80 and 81. At 81 or above nothing is shown.
            nieuw = ReleaseNotes.entries.filter { it.versionCode > laatst && it.versionCode <= 81 }
        }
    }

    if (nieuw.isNotEmpty()) {
        WhatsNewDialog(
            nieuw,
            {
                // The version is only marked seen when the dialog is dismissed, so closing the app
                // first shows it again.
                container.releaseNotesRepository.markSeen()
                nieuw = emptyList()
            },
        )
    }
}

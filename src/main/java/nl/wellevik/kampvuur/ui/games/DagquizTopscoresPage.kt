/*
 * Renders the daily-quiz leaderboard page from a TopscoresUiState, showing a spinner, an error
 * state with a retry action, or the leaderboard list.
 */
package nl.wellevik.kampvuur.ui.games

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import nl.wellevik.kampvuur.ui.common.MascotErrorState
import nl.wellevik.kampvuur.ui.dagquiz.DagquizKlassementLijst

@Composable
fun DagquizTopscoresPage(
    uiState: TopscoresUiState,
    onRetry: () -> Unit
) {
    // The first matching branch wins: loading with no leaderboard yet outranks an error, so an
    // error is only shown once loading ends or a leaderboard already exists.
    when {
        // A reload that already has a leaderboard skips the spinner, so the previous list stays
        // visible instead of blanking the page.
        uiState.dagquizLoading && uiState.dagquizKlassement == null -> Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.Center
        ) { CircularProgressIndicator() }

        uiState.dagquizError != null -> {
            MascotErrorState(
                message = uiState.dagquizError ?: "Kon het dagquiz-klassement niet laden",
                onRetry = onRetry,
                modifier = Modifier.fillMaxSize().padding(top = 40.dp)
            )
        }

        else -> Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopCenter) {
            // This branch is also reached when nothing is loading, there is no error and the
            // leaderboard is still null, so the list can receive a null dto.
            DagquizKlassementLijst(
                dto = uiState.dagquizKlassement,
                currentMemberId = uiState.currentMemberId
            )
        }
    }
}

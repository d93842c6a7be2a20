/*
 * Draws the play or pause icon and its Dutch description from the playback state, and sizes it
 * from the header's collapse progress, so progress 0.5 gives (26 - 4) = 22dp.
 */
package nl.wellevik.kampvuur.ui.player

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
private fun PlayPauseIcon(uiState: PlayerUiState, progress: Float) {
    Icon(
        imageVector = if (uiState.isPlaying) Icons.Filled.Pause else Icons.Filled.PlayArrow,
        contentDescription = if (uiState.isPlaying) "Pauzeren" else "Afspelen",
        // Shrinks from 26dp to 18dp as the header collapses
        modifier = Modifier.size((26 - 8 * progress).dp)
    )
}

/*
 * Shows the marked fragments held by the view model, with an offline banner above whenever the
 * caller reports no connection. The screen collects the view model's UI state and picks exactly
 * one body: loading skeletons, an error with retry, an empty message, or the fragment list. Retry
 * and unmark taps go back to the view model, whose updated state then redraws this screen.
 */
package nl.wellevik.kampvuur.ui.lan

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import nl.wellevik.kampvuur.data.util.absoluteUrl
import nl.wellevik.kampvuur.data.util.formatMinutesSeconds
import nl.wellevik.kampvuur.ui.common.MascotEmptyState
import nl.wellevik.kampvuur.ui.common.MascotErrorState
import nl.wellevik.kampvuur.ui.common.OfflineBanner
import nl.wellevik.kampvuur.ui.common.SkeletonBlock
import nl.wellevik.kampvuur.ui.common.StatusAsyncImage
import nl.wellevik.kampvuur.ui.theme.LocalKampvuurExtraColors

/** Alle gemarkeerde fragmenten; toont een offline-banner als er geen verbinding is. */
@Composable
fun LanFragmentsScreen(
    viewModel: LanFragmentsViewModel,
    isOnline: Boolean,
    modifier: Modifier = Modifier,
) {
    // Collecting here recomposes the screen on every new state emission, so the branches below
    // always read the latest value.
    val state by viewModel.uiState.collectAsState()

    Column(modifier = modifier.fillMaxSize()) {
        // The banner is independent of the state branches, so it can sit above cached fragments as
        // well as above the skeleton, error or empty views.
        if (!isOnline) OfflineBanner()
        // Branch order matters: loading and error only replace the list when it is empty, so a
        // refresh with 3 fragments already loaded keeps showing those 3 rows.
        when {
            state.isLoading && state.fragments.isEmpty() -> Column(Modifier.fillMaxSize().padding(16.dp)) {
                // Four placeholders, each 44dp tall like a thumbnail row. Only the first has no
                // top gap, so the stack starts flush with the 16dp padding.
                repeat(4) {
                    SkeletonBlock(
                        Modifier.fillMaxWidth().padding(top = if (it == 0) 0.dp else 10.dp).size(44.dp),
                        RoundedCornerShape(8.dp),
                    )
                }
            }
            state.error != null && state.fragments.isEmpty() -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                // The null check cannot smart-cast through the delegated state, so the fallback
                // text keeps the argument non-null.
                MascotErrorState(state.error ?: "Dat ging niet goed", onRetry = { viewModel.refresh() })
            }
            state.fragments.isEmpty() -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                MascotEmptyState(message = "Nog geen fragmenten gemarkeerd.")
            }
            else -> LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(vertical = 4.dp)) {
                // Keying by id keeps each row's identity when another row is unmarked and removed.
                // Two fragments with the same id would make the lazy list throw.
                items(state.fragments, key = { it.id }) { fragment ->
                    Row(
                        Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 10.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Box(Modifier.size(44.dp).clip(RoundedCornerShape(8.dp)).background(MaterialTheme.colorScheme.surfaceVariant)) {
                            // Without a thumbnail URL the tinted 44dp square stays empty as a
                            // placeholder.
                            fragment.thumbnailUrl?.let {
                                StatusAsyncImage(absoluteUrl(it), contentDescription = null, modifier = Modifier.size(44.dp))
                            }
                        }
                        Column(
                            Modifier.weight(1f).padding(horizontal = 10.dp),
                        ) {
                            Text(fragment.title, fontSize = 13.5.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
                            Text(
                                "Geknipt door ${fragment.addedByName}" +
                                    (fragment.durationSeconds?.let { " · " + formatMinutesSeconds(it) } ?: ""),
                                fontSize = 11.sp,
                                color = LocalKampvuurExtraColors.current.dimmedText,
                            )
                        }
                        // Only the fragment id is passed on, and removing the row is left to the
                        // state the view model emits next.
                        IconButton(onClick = { viewModel.onUnmark(fragment.id) }, modifier = Modifier.size(48.dp)) {
                            Text("✕", fontSize = 12.sp, color = LocalKampvuurExtraColors.current.dimmedText)
                        }
                    }
                    // The divider belongs to each item, so one is drawn below the last row too.
                    HorizontalDivider(thickness = 1.dp, color = LocalKampvuurExtraColors.current.sunken)
                }
            }
        }
    }
}

/*
 * Renders the statistics screen from the view model's uiState flow: a full-screen spinner until
 * the first overall stats arrive, then a grid of overall tiles and collapsible sections for the
 * month, the year, this day in earlier years, removed tracks and failed downloads. Each section
 * reads its own expanded flag, loading flag and data from the state, and sends toggles and paging
 * back to view model methods. One-off messages from the view model's events flow appear as toasts.
 * To retry a failed download, the screen remembers the track, opens the system document picker and
 * passes the chosen uri back to the view model.
 */
package nl.wellevik.kampvuur.ui.stats

import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import java.time.Year
import nl.wellevik.kampvuur.data.util.formatShortDate
import nl.wellevik.kampvuur.ui.navigatie.vuurknopRuimte
import nl.wellevik.kampvuur.ui.stats.components.ExpandableSection
import nl.wellevik.kampvuur.ui.stats.components.PeriodStatsCard
import nl.wellevik.kampvuur.ui.stats.components.StatTile
import nl.wellevik.kampvuur.ui.stats.components.formatDurationHm

/**
 * FlowRow below needs the experimental layout API opt-in.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun StatsScreen(
    viewModel: StatsViewModel,
    modifier: Modifier = Modifier,
) {
    // Every new state emitted by the view model recomposes the whole screen.
    val state by viewModel.uiState.collectAsState()
    // The yearly overview is only shown from 2027 on.
    val yearlyVisible = Year.now().value >= 2027

    val context = LocalContext.current
    // Holds the id of the track whose Opnieuw button was tapped, from the tap until the picker
    // result arrives, because the result callback only receives the uri.
    var repairingTrackId by remember { mutableStateOf<Int?>(null) }
    // The OpenDocument contract hands back a null uri when the user cancels the picker.
    val repairPicker = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        val trackId = repairingTrackId
        // A retry needs both a picked file and a remembered track, so a cancelled pick does
        // nothing.
        if (uri != null && trackId != null) viewModel.onRetryFailedDownload(trackId, uri)
        // Cleared in every case, so a later picker result is never matched to an older track.
        repairingTrackId = null
    }
    // Keyed on Unit, so it starts once when the screen enters composition and keeps collecting
    // until the screen leaves it.
    LaunchedEffect(Unit) {
        viewModel.events.collect { msg -> Toast.makeText(context, msg, Toast.LENGTH_SHORT).show() }
    }

    // The full-screen spinner only covers the very first load. Once overall stats exist, a reload
    // keeps showing the old figures. The early return skips every section below.
    if (state.isLoadingOverall && state.overall == null) {
        Box(modifier.fillMaxSize(), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
        return
    }

    // Scroll comes before the paddings, so the space for the fire button and the 16.dp margin are
    // part of the scrolled content, not fixed edges.
    Column(
        modifier = modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(bottom = vuurknopRuimte())
            .padding(16.dp),
    ) {
        // Copied to a local so the null check smart-casts it for the tiles below.
        val o = state.overall
        if (o != null) {
            FlowRow {
                StatTile("Tracks", o.trackCount.toString())
                StatTile("Speelduur", formatDurationHm(o.totalDurationSeconds))
                StatTile("Downvotes", o.totalDownvotes.toString())
                StatTile("Geluisterd", formatDurationHm(o.totalSecondsListened))
                // Optional tiles are left out when their value is null, so the grid can hold fewer
                // tiles than listed.
                o.shortestTrack?.let { StatTile("Kortste track", it.title) }
                o.longestTrack?.let { StatTile("Langste track", it.title) }
                o.mostTotalDurationPerson?.let { StatTile("Meeste speelduur aangeleverd", it.name) }
                o.mostListenedPerson?.let { StatTile("Meest geluisterd door", it.name) }
                o.longestStreakPerson?.let { StatTile("Langste inlog-streak", "${it.name} (${it.count})") }
                // These counters only get a tile when above zero.
                if (o.tracksWithDownvotes > 0) StatTile("Tracks met downvotes", o.tracksWithDownvotes.toString())
                if (o.tracksRemovedByVote > 0) StatTile("Weggestemd", o.tracksRemovedByVote.toString())
                if (o.archiveDownloadsPending > 0) StatTile("Archief bezig", o.archiveDownloadsPending.toString())
                // Unlike the counters above, this tile shows whenever the value is non-null, even
                // if it is 0.
                o.impersonationAttempts?.let { StatTile("Impersonatiepogingen", it.toString()) }
            }
            // Joined as name and count, for example two members with 3 and 5 give "A (3), B (5)".
            if (o.perMember.isNotEmpty()) {
                Text(
                    o.perMember.joinToString(", ") { "${it.name} (${it.count})" },
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    modifier = Modifier.padding(top = 4.dp, bottom = 16.dp),
                )
            }
        } else state.overallError?.let {
            // The error only shows when no overall stats exist; if both are null the top area
            // stays empty.
            Text(it, color = MaterialTheme.colorScheme.error)
        }

        HorizontalDivider()

        // Each section gets its title, its expanded flag from the state and a view model toggle;
        // the content lambda describes the section body.
        ExpandableSection("▸ Maandoverzicht", state.monthlyExpanded, viewModel::onToggleMonthly) {
            val monthly = state.monthly
            // The spinner only shows before the first month arrives; while paging to another month
            // the current card stays visible.
            if (state.isLoadingMonthly && monthly == null) {
                CircularProgressIndicator(Modifier.padding(16.dp))
            } else if (monthly != null) {
                // The last two arguments are positional: the previous-month callback is always
                // passed, while the next-month callback is null when monthly.next is null.
                PeriodStatsCard(
                    label = monthly.monthLabel,
                    tracksAdded = monthly.tracksAdded,
                    tracksRemoved = monthly.tracksRemoved,
                    totalDurationSeconds = monthly.totalDurationSeconds,
                    totalLikes = monthly.totalLikes,
                    totalDislikes = monthly.totalDislikes,
                    topAdders = monthly.topAdders,
                    mostReactedTrack = monthly.mostReactedTrack,
                    mostLikedPerson = monthly.mostLikedPerson,
                    mostActiveLiker = monthly.mostActiveLiker,
                    mostDownvotedPerson = monthly.mostDownvotedPerson,
                    mostActiveDownvoter = monthly.mostActiveDownvoter,
                    { viewModel.loadMonthly(monthly.prev.year, monthly.prev.month) },
                    monthly.next?.let { n -> { viewModel.loadMonthly(n.year, n.month) } },
                )
            }
        }

        // The whole yearly section, toggle included, is skipped unless yearlyVisible holds.
        if (yearlyVisible) {
            ExpandableSection("▸ Jaaroverzicht", state.yearlyExpanded, viewModel::onToggleYearly) {
                val yearly = state.yearly
                if (state.isLoadingYearly && yearly == null) {
                    CircularProgressIndicator(Modifier.padding(16.dp))
                } else if (yearly != null) {
                    Column {
                        // Tracks added is summed over the months, so months with 4, 0 and 7 give
                        // 11. Removed tracks and duration are passed as literal 0, and the
                        // next-year callback is null when yearly.next is null.
                        PeriodStatsCard(
                            label = yearly.year.toString(),
                            tracksAdded = yearly.byMonth.sumOf { it.tracksAdded },
                            tracksRemoved = 0,
                            totalDurationSeconds = 0,
                            totalLikes = yearly.totalLikes,
                            totalDislikes = yearly.totalDislikes,
                            topAdders = yearly.topAdders,
                            mostReactedTrack = yearly.mostReactedTrack,
                            mostLikedPerson = yearly.mostLikedPerson,
                            mostActiveLiker = yearly.mostActiveLiker,
                            mostDownvotedPerson = yearly.mostDownvotedPerson,
                            mostActiveDownvoter = yearly.mostActiveDownvoter,
                            { viewModel.loadYearly(yearly.prev.year) },
                            yearly.next?.let { n -> { viewModel.loadYearly(n.year) } },
                        )
                        // Lists each month label with its added count, for example "Per maand: jan
                        // 4, feb 0".
                        Text(
                            "Per maand: " + yearly.byMonth.joinToString(", ") { "${it.label} ${it.tracksAdded}" },
                            style = MaterialTheme.typography.bodySmall,
                            modifier = Modifier.padding(top = 8.dp),
                        )
                    }
                }
            }
        }

        ExpandableSection("▸ Op deze dag", state.onThisDayExpanded, viewModel::onToggleOnThisDay) {
            // Unlike the monthly and yearly sections, the spinner shows whenever this section is
            // loading, replacing any list already loaded.
            if (state.isLoadingOnThisDay) {
                CircularProgressIndicator(Modifier.padding(16.dp))
            } else {
                val items = state.onThisDay
                // A list not loaded yet (null) and an empty result both show the same message.
                if (items.isNullOrEmpty()) {
                    Text("Niets gevonden voor vandaag in eerdere jaren.")
                } else {
                    Column {
                        items.forEach {
                            Text(
                                "${it.title} — ${it.yearsAgo} jaar geleden (toegevoegd door ${it.addedByName})",
                                style = MaterialTheme.typography.bodyMedium,
                                modifier = Modifier.padding(vertical = 4.dp),
                            )
                        }
                    }
                }
            }
        }

        ExpandableSection(
            "▸ Geschiedenis van verwijderde tracks",
            state.historyExpanded,
            viewModel::onToggleHistory,
        ) {
            // As in the section above, loading hides the current list behind a spinner.
            if (state.isLoadingHistory) {
                CircularProgressIndicator(Modifier.padding(16.dp))
            } else {
                val items = state.history
                if (items.isNullOrEmpty()) {
                    Text("Geen verwijderde tracks.")
                } else {
                    Column {
                        items.forEach {
                            // The removal reason is added in parentheses only when non-null; with
                            // reason "dubbel" the line ends "door X (dubbel)".
                            Text(
                                "${it.title} — toegevoegd ${formatShortDate(it.addedAt)} " +
                                    "door ${it.addedByName}${it.removedReason?.let { r -> " ($r)" } ?: ""}",
                                style = MaterialTheme.typography.bodyMedium,
                                fontWeight = FontWeight.Normal,
                                modifier = Modifier.padding(vertical = 4.dp),
                            )
                        }
                    }
                }
            }
        }

        // Each row here has a retry button that starts the picker flow set up at the top of the
        // screen.
        ExpandableSection(
            "▸ Mislukte downloads",
            state.failedDownloadsExpanded,
            viewModel::onToggleFailedDownloads,
        ) {
            // While loading, the spinner replaces the list, so a retry button can't be tapped
            // during a reload.
            if (state.isLoadingFailedDownloads) {
                CircularProgressIndicator(Modifier.padding(16.dp))
            } else {
                val items = state.failedDownloads
                // Both a null and an empty list give the same message.
                if (items.isNullOrEmpty()) {
                    Text("Geen mislukte downloads.")
                } else {
                    Column {
                        items.forEach {
                            // The text takes the width that is left over and is cut to one line
                            // with an ellipsis, so the Opnieuw button stays visible next to a long
                            // title.
                            Row(Modifier.fillMaxWidth().padding(vertical = 4.dp), verticalAlignment = Alignment.CenterVertically) {
                                Text(
                                    "${it.title} (${it.status}) — toegevoegd door ${it.addedByName}",
                                    style = MaterialTheme.typography.bodyMedium,
                                    modifier = Modifier.weight(1f),
                                    maxLines = 1,
                                    overflow = TextOverflow.Ellipsis,
                                )
                                // The id is stored before launching, because the picker result
                                // only carries the uri. The picker is limited to documents of any
                                // audio type.
                                TextButton(onClick = {
                                    repairingTrackId = it.id
                                    repairPicker.launch(arrayOf("audio/*"))
                                }) { Text("Opnieuw") }
                            }
                        }
                    }
                }
            }
        }
    }
}

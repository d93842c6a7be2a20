/*
 * Shows another member's profile in Compose, driven by the state that MemberProfileViewModel
 * publishes. While a badge key is open and the loaded data contains a matching earned badge, the
 * screen shows only a read-only badge detail. Otherwise it shows the scrollable profile, which
 * contains the avatar, name history, counts, showcase, progress, earned badges and details. A
 * launched effect checks the open key against the loaded data and swaps an unknown key for a
 * notice.
 */
package nl.wellevik.kampvuur.ui.profile

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import nl.wellevik.kampvuur.ui.common.InlineNotice
import nl.wellevik.kampvuur.ui.profile.components.BadgeImage
import nl.wellevik.kampvuur.ui.profile.components.EarnedBadgesGrid
import nl.wellevik.kampvuur.ui.profile.components.EarnedCountHeader
import nl.wellevik.kampvuur.ui.profile.components.MemberDetailsSection
import nl.wellevik.kampvuur.ui.profile.components.ProgressList
import nl.wellevik.kampvuur.ui.profile.components.ShowcaseRow

/**
 * Ledenprofiel. Toont het badge-detail voor `initialOpenBadgeKey` (met back-handler); heeft het lid die badge
 * niet (meer), dan verschijnt een melding.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MemberProfileScreen(
    memberName: String,
    viewModel: MemberProfileViewModel,
    onBack: () -> Unit,
    initialOpenBadgeKey: String? = null,
) {
    // Each new emission from the view model recomposes the screen, so openedBadge and the profile
    // content below always reflect the latest data.
    val uiState by viewModel.uiState.collectAsState()
    // Keying remember on initialOpenBadgeKey means a new key from the caller reopens the detail,
    // while closing it only clears this local copy.
    var openBadgeKey by remember(initialOpenBadgeKey) { mutableStateOf(initialOpenBadgeKey) }
    var melding by remember { mutableStateOf<String?>(null) }

    // This stays null while data is still loading, so a requested detail appears only once the
    // data that holds the badge has arrived.
    val openedBadge = openBadgeKey?.let { key -> uiState.data?.earned?.find { it.key == key } }
    // The effect reruns whenever the data or the open key changes. If the key is set but the data
    // is still null, it waits for a later run. For example, with key "x" and earned keys "a" and
    // "b", it sets the notice and clears the key, and the profile is shown instead.
    LaunchedEffect(uiState.data, openBadgeKey) {
        val key = openBadgeKey ?: return@LaunchedEffect
        val data = uiState.data ?: return@LaunchedEffect
        if (data.earned.none { it.key == key }) {
            melding = "$memberName heeft deze badge nu niet (meer)."
            openBadgeKey = null
        }
    }

    // The back handler is registered only in this branch, so system back closes the detail and
    // returns to the profile rather than calling onBack.
    if (openedBadge != null) {
        BackHandler { openBadgeKey = null }
        // The no-op callbacks and readOnly = true keep this another member's badge: the showcase
        // and selection cannot be changed from here.
        BadgeDetailScreen(
            badge = openedBadge.toProfileBadge(),
            showcase = uiState.data?.showcase.orEmpty().map { it.toProfileBadge() },
            selectedBadgeKey = uiState.data?.selected,
            onBack = { openBadgeKey = null },
            onSetShowcase = {},
            onToggleSelected = {},
            readOnly = true,
        )
        // Returning here skips the Scaffold entirely while the detail is open.
        return
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(memberName, maxLines = 1, overflow = TextOverflow.Ellipsis) },
                navigationIcon = { ProfielTerugNuKnop(onBack) },
            )
        },
    ) { inner ->
        if (uiState.isLoading && uiState.data == null) {
            // The spinner shows only on a first load with no data yet; during a reload, the
            // previous data stays visible.
            Box(Modifier.fillMaxSize().padding(inner), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
            return@Scaffold
        }
        // If loading has finished without data, only the top bar is shown.
        val data = uiState.data ?: return@Scaffold

        Column(
            Modifier
                .fillMaxSize()
                .padding(inner)
                .verticalScroll(rememberScrollState())
                .padding(16.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            // The notice set by the effect above is passed here, and dismissing it resets melding
            // to null.
            InlineNotice(message = melding, onDismiss = { melding = null })

            BadgeImage(data.avatarUrl, "👤", size = 96.dp, modifier = Modifier.align(Alignment.CenterHorizontally))
            // The username line is added only when the data has one, and it is prefixed with "@".
            if (data.username != null) {
                Text(
                    "@${data.username}",
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    modifier = Modifier.align(Alignment.CenterHorizontally).padding(top = 8.dp),
                )
            }
            // Previous names are comma-joined, so ["Anna", "Bo"] becomes "voorheen: Anna, Bo".
            if (data.previousNames.isNotEmpty()) {
                Text(
                    "voorheen: ${data.previousNames.joinToString(", ")}",
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    modifier = Modifier.align(Alignment.CenterHorizontally),
                )
            }
            EarnedCountHeader(data.earnedCount, data.totalCount, modifier = Modifier.padding(top = 16.dp))

            Text("Vitrinekast", style = MaterialTheme.typography.titleSmall, modifier = Modifier.padding(top = 24.dp, bottom = 8.dp))
            ShowcaseRow(data.showcase, null)

            HorizontalDivider(Modifier.padding(vertical = 24.dp))
            Text("Voortgang", style = MaterialTheme.typography.titleSmall, modifier = Modifier.padding(bottom = 8.dp))
            ProgressList(data.progress)

            HorizontalDivider(Modifier.padding(vertical = 24.dp))
            Text("Behaalde badges", style = MaterialTheme.typography.titleSmall, modifier = Modifier.fillMaxWidth().padding(bottom = 8.dp))
            // onSelect is null, so badges in the grid cannot be opened from here; the detail
            // only opens through initialOpenBadgeKey.
            EarnedBadgesGrid(data.earned, data.selected, onSelect = null, modifier = Modifier.fillMaxWidth().size(320.dp))

            // The details come from uiState.details rather than data. They are still reached only
            // when data is non-null, because of the early returns above.
            MemberDetailsSection(uiState.details, modifier = Modifier.padding(top = 24.dp))
        }
    }
}

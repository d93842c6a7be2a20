/*
 * Renders a player's badge profile sections from server DTO lists passed in by the caller: an
 * earned-count header, a showcase row, a grid of earned badges with a detail dialog, and a
 * per-counter progress list. Data flows one way, from the caller's lists into the UI, and choices
 * flow back out only through the optional callbacks. The caller owns which badge is showcased and
 * passes its key back in as `selectedKey`. The grid's only local state is which badge's dialog is
 * open. Every badge picture goes through `BadgeImage` with a URL, an emoji and a size.
 */
package nl.wellevik.kampvuur.ui.profile.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import nl.wellevik.kampvuur.network.dto.EarnedBadgeDto
import nl.wellevik.kampvuur.network.dto.ProgressDto

@Composable
fun EarnedCountHeader(earned: Int, total: Int, modifier: Modifier = Modifier) {
    Column(modifier) {
        Text(
            "$earned van de $total badges behaald",
            style = MaterialTheme.typography.titleMedium,
            fontWeight = FontWeight.Bold,
        )
        // Skips the bar when `total` is 0, because 0f / 0f is NaN. Otherwise the fraction is
        // earned over total, so 3 of 12 gives a bar at 0.25.
        if (total > 0) {
            LinearProgressIndicator(
                progress = { earned.toFloat() / total.toFloat() },
                modifier = Modifier.fillMaxWidth().padding(top = 8.dp),
            )
        }
    }
}

/** Horizontale rij gekozen showcase-badges. Tap roept [onClick] aan, indien gezet. */
@Composable
fun ShowcaseRow(
    showcase: List<EarnedBadgeDto>,
    onClick: (() -> Unit)?,
    modifier: Modifier = Modifier,
) {
    // The Row is clickable only when `onClick` is non-null. With `enabled = false` there is no tap
    // handling or ripple, so a read-only profile stays inert.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .clickable(enabled = onClick != null) { onClick?.invoke() },
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The empty-state wording depends on whether tapping can open a picker. With `onClick` it
        // invites a choice; without it, it only states that there are none.
        if (showcase.isEmpty()) {
            Text(
                if (onClick != null) "Kies je vitrinekast-badges" else "Geen vitrinekast-badges",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyMedium,
            )
        } else {
            showcase.forEach { badge ->
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    BadgeImage(badge.imageUrl, badge.emoji, 64.dp)
                    Text(
                        badge.label,
                        style = MaterialTheme.typography.labelSmall,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
            }
        }
    }
}

/**
 * Grid van behaalde badges. Tap opent een detail-popup (beschrijving/aantal). Met
 * [onSelect] kan de speler een badge voor de showcase markeren; de popup sluit dan.
 * Zonder [onSelect] is het grid alleen-lezen.
 */
@Composable
fun EarnedBadgesGrid(
    earned: List<EarnedBadgeDto>,
    selectedKey: String?,
    onSelect: ((String) -> Unit)?,
    modifier: Modifier = Modifier,
) {
    // Holds the badge whose detail dialog is open, and null means closed. Plain `remember` keeps
    // it across recompositions but not across configuration changes, so an open dialog closes on
    // rotation.
    var detailBadge by remember { mutableStateOf<EarnedBadgeDto?>(null) }

    // Adaptive fits as many columns of at least 72dp as the width allows, so 360dp with 8dp
    // spacing gives 4 columns. As a lazy grid it needs a bounded height, so it must not sit inside
    // an unbounded vertical scroll.
    LazyVerticalGrid(
        columns = GridCells.Adaptive(72.dp),
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // Item keys come from `badge.key` and must be unique within `earned`. Compose rejects
        // duplicate keys in a lazy grid.
        items(earned, key = { it.key }) { badge ->
            Column(
                modifier = Modifier
                    .clickable { detailBadge = badge }
                    .padding(4.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Box {
                    BadgeImage(badge.imageUrl, badge.emoji, 56.dp)
                    // A small primary-coloured dot marks the badge whose key equals `selectedKey`.
                    // A null `selectedKey` marks nothing.
                    if (badge.key == selectedKey) {
                        Box(
                            modifier = Modifier
                                .size(16.dp)
                                .align(Alignment.BottomEnd)
                                .clip(CircleShape)
                                .background(MaterialTheme.colorScheme.primary),
                        )
                    }
                }
                Text(
                    badge.label,
                    style = MaterialTheme.typography.labelSmall,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }
    }

    // The dialog shows for as long as `detailBadge` is set. Dismissing it by tapping outside,
    // pressing back or pressing Close resets it to null.
    detailBadge?.let { badge ->
        AlertDialog(
            onDismissRequest = { detailBadge = null },
            icon = { BadgeImage(badge.imageUrl, badge.emoji, 48.dp) },
            title = { Text(badge.label) },
            text = {
                Column {
                    // Optional fields are simply omitted when null, so a badge with neither shows
                    // only its icon and title.
                    badge.description?.let { Text(it) }
                    badge.count?.let { count ->
                        Text(
                            "Aantal: $count",
                            style = MaterialTheme.typography.bodySmall,
                            modifier = Modifier.padding(top = 4.dp),
                        )
                    }
                }
            },
            confirmButton = {
                if (onSelect != null) {
                    // Reports the key and then closes the dialog. The dot moves only after the
                    // caller recomposes with the new `selectedKey`.
                    TextButton(onClick = {
                        onSelect(badge.key)
                        detailBadge = null
                    }) { Text("Tonen in vitrine") }
                }
            },
            dismissButton = {
                TextButton(onClick = { detailBadge = null }) { Text("Sluiten") }
            },
        )
    }
}

/**
 * Progress-rij per teller-voortgang: huidige tier + voortgang naar de volgende tier.
 * Alleen-lezen. Zélf geen scroll-container.
 */
@Composable
fun ProgressList(progress: List<ProgressDto>, modifier: Modifier = Modifier) {
    // Lays out every row eagerly in a plain Column, so a long list needs a scrolling parent
    // supplied by the caller.
    Column(modifier) {
        progress.forEach { p ->
            Row(
                modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                BadgeImage(p.currentImageUrl, p.emoji, 40.dp)
                Column(modifier = Modifier.padding(start = 12.dp).weight(1f)) {
                    // Uses `noun` as the title whenever `currentLabel` is null.
                    Text(p.currentLabel ?: p.noun, style = MaterialTheme.typography.bodyMedium, fontWeight = FontWeight.Medium)
                    Text(p.description, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
                    val nextTier = p.nextTier
                    // A non-null `nextTier` shows progress towards it, so count 7 with nextTier 10
                    // reads "7 / 10 tot" plus the next tier's label. A null `nextTier` is treated
                    // as the top tier already reached.
                    if (nextTier != null) {
                        Text(
                            "${p.count} / $nextTier tot ${p.nextTierLabel}",
                            style = MaterialTheme.typography.labelSmall,
                            color = MaterialTheme.colorScheme.primary,
                        )
                    } else {
                        Text(
                            "${p.count} — maximale tier bereikt",
                            style = MaterialTheme.typography.labelSmall,
                            color = MaterialTheme.colorScheme.primary,
                        )
                    }
                }
            }
        }
    }
}

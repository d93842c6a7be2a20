/*
 * Shows one profile badge full-screen: a large image, its name and description, then either its
 * earned statistics and actions or its progress toward being earned. The screen keeps no state of
 * its own. It reads the badge, the current showcase and the selected key from the caller, and it
 * reports changes only through onSetShowcase and onToggleSelected. The caller must recompose it
 * with the updated values. StatBlock draws the equal-width tiles for the earned count and the
 * last-earned time.
 */
package nl.wellevik.kampvuur.ui.profile

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import nl.wellevik.kampvuur.data.util.formatRelativeTime
import nl.wellevik.kampvuur.ui.profile.components.BadgeImage
import nl.wellevik.kampvuur.ui.theme.LocalKampvuurExtraColors

/**
 * The close button is the only control shown in an unearned or readOnly view. The showcase and
 * selection actions appear only when the badge is earned and readOnly is false.
 */
@Composable
fun BadgeDetailScreen(
    badge: ProfileBadge,
    showcase: List<ProfileBadge>,
    selectedBadgeKey: String?,
    onBack: () -> Unit,
    onSetShowcase: (List<String>) -> Unit,
    onToggleSelected: (String?) -> Unit,
    modifier: Modifier = Modifier,
    /** When true, details stay visible but the showcase and selection actions are hidden. */
    readOnly: Boolean = false,
) {
    val colors = LocalKampvuurExtraColors.current
    val earned = badge.isEarned
    // Membership is matched by key, not by object equality, so a showcase entry with stale fields
    // still counts as this badge.
    val inShowcase = showcase.any { it.key == badge.key }

    Surface(modifier = modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
        Column(Modifier.fillMaxSize()) {
            Row(
                modifier = Modifier.fillMaxWidth().padding(top = 6.dp, end = 12.dp),
                horizontalArrangement = Arrangement.End,
            ) {
                IconButton(onClick = onBack, modifier = Modifier.size(36.dp)) {
                    Icon(
                        Icons.Default.Close,
                        "Sluiten",
                        tint = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.7f),
                        modifier = Modifier.size(18.dp),
                    )
                }
            }

            Column(
                modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState())
                    .padding(horizontal = 20.dp, vertical = 6.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.spacedBy(16.dp),
            ) {
                // Unearned badges are drawn at about one third opacity on the plain background
                // with the outline colour, so locked badges look dimmed next to earned ones.
                BadgeImage(
                    imageUrl = badge.imageUrl,
                    emoji = badge.glyph,
                    size = 220.dp,
                    background = if (earned) colors.sunken else MaterialTheme.colorScheme.background,
                    borderColor = if (earned) MaterialTheme.colorScheme.tertiary else MaterialTheme.colorScheme.outline,
                    alpha = if (earned) 1f else 0.32f,
                )
                Text(badge.name, style = MaterialTheme.typography.headlineSmall, textAlign = TextAlign.Center)
                // Mystery badges hide their criterion behind a fixed teaser sentence. Otherwise a
                // missing criterion renders as blank text.
                Text(
                    if (badge.isMystery) "Nog te ontdekken — verdien deze badge om te zien waarvoor hij is." else badge.criterion.orEmpty(),
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    textAlign = TextAlign.Center,
                )

                if (earned) {
                    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                        // Each tile appears only if its value is non-null, and weight(1f) splits
                        // the row evenly. If only one value is present, that tile fills the width.
                        // Without a countUnit, the label falls back to a default phrase.
                        badge.count?.let { StatBlock(it.toString(), badge.countUnit ?: "keer behaald", Modifier.weight(1f)) }
                        badge.earnedAt?.let { StatBlock(formatRelativeTime(it), "laatste keer", Modifier.weight(1f)) }
                    }
                    // The occurrence list is shown only when there is at least one occurrence, so
                    // no empty bordered box appears.
                    if (badge.occurrences.isNotEmpty()) {
                        Surface(
                            modifier = Modifier.fillMaxWidth(),
                            shape = RoundedCornerShape(13.dp),
                            color = MaterialTheme.colorScheme.surface,
                            border = BorderStroke(1.dp, MaterialTheme.colorScheme.outline),
                        ) { OccurrenceList(badge, colors) }
                    }
                    if (!readOnly) {
                        OutlinedButton(
                            onClick = {
                                val newKeys = if (inShowcase) {
                                    // Removing keeps the order of the other badges. Adding keeps
                                    // only the first two existing keys and appends this one, so
                                    // the list never exceeds three. For example, [a, b, c] plus d
                                    // gives [a, b, d], which drops the last entry as the warning
                                    // below states.
                                    showcase.filterNot { it.key == badge.key }.map { it.key }
                                } else {
                                    (showcase.map { it.key }.take(2)) + badge.key
                                }
                                onSetShowcase(newKeys)
                            },
                            modifier = Modifier.fillMaxWidth(),
                        ) { ShowcaseButtonLabel(inShowcase) }
                        // The warning appears only when adding would drop a badge, that is, when
                        // this badge is not shown and three or more are. It names showcase.last(),
                        // the entry that take(2) cuts off.
                        if (!inShowcase && showcase.size >= 3) {
                            Text(
                                "De vitrine is vol — ${showcase.last().name} gaat eruit als je deze toevoegt.",
                                style = MaterialTheme.typography.labelSmall,
                                color = colors.dimmedText,
                                textAlign = TextAlign.Center,
                            )
                        }
                        // The button acts as a toggle: tapping the badge that is already selected
                        // sends null to clear the selection, and any other badge sends its own
                        // key.
                        TextButton(onClick = { onToggleSelected(if (selectedBadgeKey == badge.key) null else badge.key) }) {
                            ToggleButtonLabel(selectedBadgeKey, badge)
                        }
                    }
                } else {
                    // The target must be positive, which keeps the division below from dividing by
                    // zero. A null or zero target falls through to the plain not-earned label.
                    if (badge.progressTarget != null && badge.progressTarget > 0) {
                        Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                            // A missing current value counts as 0. For example, 3 of 10 gives a
                            // fraction of 0.3, and the text below shows "3 van 10". The fraction
                            // is passed as a lambda, so the indicator reads it when it draws.
                            LinearProgressIndicator(
                                progress = { (badge.progressCurrent ?: 0).toFloat() / badge.progressTarget },
                                modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(999.dp)),
                                color = MaterialTheme.colorScheme.tertiary,
                                trackColor = MaterialTheme.colorScheme.outline,
                            )
                            Text(
                                "${badge.progressCurrent ?: 0} van ${badge.progressTarget}",
                                style = MaterialTheme.typography.bodySmall,
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                            )
                        }
                    } else {
                        // Shown for unearned badges that have no usable progress target.
                        Text("Nog niet behaald", style = MaterialTheme.typography.bodyMedium, color = colors.dimmedText)
                    }
                }
            }
        }
    }
}

/**
 * A bordered, rounded tile with a large value above a small label. The caller's modifier is
 * applied first, so the weight set in the row above still takes effect. Background and border
 * share the same 13dp corner shape, so the border lines up with the fill.
 */
@Composable
private fun StatBlock(value: String, label: String, modifier: Modifier = Modifier) {
    Column(
        modifier = modifier
            .background(MaterialTheme.colorScheme.surface, RoundedCornerShape(13.dp))
            .border(1.dp, MaterialTheme.colorScheme.outline, RoundedCornerShape(13.dp))
            .padding(13.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(value, style = MaterialTheme.typography.headlineSmall, color = MaterialTheme.colorScheme.tertiary)
        Text(
            label, style = MaterialTheme.typography.labelSmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            modifier = Modifier.padding(top = 2.dp),
        )
    }
}

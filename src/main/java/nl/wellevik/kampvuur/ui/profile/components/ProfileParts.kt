/*
 * Provides the building blocks of the profile page: header, section label, badge grid and showcase
 * section. All of them take their state and callbacks from the caller. BadgeGrid runs in one of
 * two modes: it opens a badge on tap, or it toggles a badge once both selectedKeys and onToggle
 * are given. VitrineSection shows either the saved showcase or the draft passed in while editing.
 * Its header is a SectionLabel with the count, and its hint text points the user to taps on badges
 * below it.
 */
package nl.wellevik.kampvuur.ui.profile.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.outlined.Settings
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import nl.wellevik.kampvuur.ui.common.MemberAvatar
import nl.wellevik.kampvuur.ui.profile.ProfileBadge
import nl.wellevik.kampvuur.ui.theme.LocalKampvuurExtraColors

/** Kop van het eigen profiel: avatar, naam, @gebruikersnaam, reeks en de instellingenknop. */
@Composable
fun ProfileHeader(
    name: String,
    username: String?,
    streak: Int,
    avatarUrl: String?,
    onOpenSettings: () -> Unit,
) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(16.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        MemberAvatar(avatarUrl, name, 64.dp)
        Column(Modifier.weight(1f).padding(start = 14.dp)) {
            // The name is kept to one line and ellipsized so the settings button keeps its place.
            Text(name, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis)
            // With no username the line is left out; otherwise it is prefixed with @.
            username?.let {
                Text("@$it", style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
            // A streak of zero or less hides the line. One gives "🔥 1 dag op rij" and five gives
            // "🔥 5 dagen op rij".
            if (streak > 0) {
                Text("🔥 $streak ${if (streak == 1) "dag" else "dagen"} op rij", style = MaterialTheme.typography.labelMedium)
            }
        }
        IconButton(onClick = onOpenSettings) { Icon(Icons.Outlined.Settings, "Instellingen") }
    }
}

/** Sectiekop in hoofdletters, met een optioneel aantal erachter. */
@Composable
fun SectionLabel(text: String, count: String? = null) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        // Kotlin's uppercase() ignores the device locale, so the label has the same capitals on
        // every device.
        Text(
            text.uppercase(),
            style = MaterialTheme.typography.labelLarge,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        // count is preformatted text, so "2/3" renders as "VITRINEKAST · 2/3".
        count?.let {
            Text(
                " · $it",
                style = MaterialTheme.typography.labelLarge,
                color = LocalKampvuurExtraColors.current.dimmedText,
            )
        }
    }
}

/**
 * Raster van badges (geen eigen scroll; staat in de scrollende profielkolom). Met [selectedKeys]
 * is het raster in kies-modus: een tik roept [onToggle] aan en gekozen badges krijgen een rand;
 * anders opent een tik de badge.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun BadgeGrid(
    badges: List<ProfileBadge>,
    onOpenBadge: (ProfileBadge) -> Unit,
    selectedKeys: Set<String>? = null,
    onToggle: ((ProfileBadge) -> Unit)? = null,
) {
    val colors = LocalKampvuurExtraColors.current
    // FlowRow wraps the tiles onto new lines and does not scroll or recycle, so every badge is
    // composed at once.
    FlowRow(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        badges.forEach { badge ->
            val selected = selectedKeys?.contains(badge.key) == true
            // selected is true only when selectedKeys is non-null and contains the key; with no
            // set given, nothing gets the selection border.
            Column(
                modifier = Modifier
                    .width(72.dp)
                    .clickable {
                        // Toggling needs both selectedKeys and onToggle; if either is missing, a
                        // tap opens the badge instead.
                        if (selectedKeys != null && onToggle != null) onToggle(badge) else onOpenBadge(badge)
                    },
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // Mystery badges show "?" instead of their glyph. The border is primary when
                // selected, otherwise the earned color for earned badges, otherwise none. Unearned
                // badges are drawn at 40% opacity.
                BadgeImage(
                    imageUrl = badge.imageUrl,
                    emoji = if (badge.isMystery) "?" else badge.glyph,
                    size = 56.dp,
                    borderColor = if (selected) MaterialTheme.colorScheme.primary else if (badge.isEarned) colors.badgeEarnedBorder else null,
                    alpha = if (badge.isEarned) 1f else 0.4f,
                )
                Text(
                    badge.name,
                    style = MaterialTheme.typography.labelSmall,
                    textAlign = TextAlign.Center,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                    modifier = Modifier.padding(top = 4.dp),
                )
            }
        }
    }
}

/**
 * De vitrinekast (max. 3 badges). In de bewerk-modus toont ze het concept [showcaseBadges] met
 * een verwijderknop per badge; [onToggleEdit] opent de modus of bewaart het concept.
 */
@Composable
fun VitrineSection(
    showcase: List<ProfileBadge>,
    editing: Boolean,
    showcaseBadges: List<ProfileBadge>,
    editable: Boolean,
    onToggleEdit: () -> Unit,
    onRemove: (ProfileBadge) -> Unit,
) {
    // While editing, the section shows the draft list; otherwise it shows the saved showcase.
    val shown = if (editing) showcaseBadges else showcase
    Column(verticalArrangement = Arrangement.spacedBy(11.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The count is rendered against a fixed 3. The limit appears only in this text and is
            // not enforced here.
            Box(Modifier.weight(1f)) { SectionLabel("Vitrinekast", "${shown.size}/3") }
            // The button exists only when editable. The same onToggleEdit call starts editing or
            // saves the draft, and only the label changes.
            if (editable) {
                TextButton(onClick = onToggleEdit) { Text(if (editing) "Bewaren" else "Bewerken") }
            }
        }
        if (editing) {
            Text(
                "Tik hieronder op behaalde badges om ze toe te voegen.",
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
        if (shown.isEmpty()) {
            Text(
                "Nog niets in je vitrinekast",
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        } else {
            // A plain Row of 88dp tiles does not wrap or scroll.
            Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                shown.forEach { badge ->
                    Column(Modifier.width(88.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                        Box {
                            BadgeImage(badge.imageUrl, badge.glyph, 72.dp)
                            // Remove buttons appear only while editing and pass the badge itself
                            // to onRemove.
                            if (editing) {
                                IconButton(onClick = { onRemove(badge) }, modifier = Modifier.align(Alignment.TopEnd)) {
                                    Icon(Icons.Filled.Close, "Uit vitrine halen")
                                }
                            }
                        }
                        Text(badge.name, style = MaterialTheme.typography.labelSmall, textAlign = TextAlign.Center, maxLines = 2)
                    }
                }
            }
        }
    }
}

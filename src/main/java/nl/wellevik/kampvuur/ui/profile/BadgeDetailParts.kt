/*
 * Holds small stateless pieces of the badge detail and member profile views. One lists where and
 * when a badge was earned, with dividers between entries. Two button labels flip their wording
 * with the state the caller passes in. The last is a back button that only forwards the tap to
 * onBack.
 */
package nl.wellevik.kampvuur.ui.profile

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import nl.wellevik.kampvuur.data.util.formatRelativeTime
import nl.wellevik.kampvuur.ui.theme.KampvuurExtraColors

/** Wanneer en waarmee [badge] behaald werd, nieuwste eerst zoals de server ze levert. */
@Composable
internal fun OccurrenceList(badge: ProfileBadge, colors: KampvuurExtraColors) {
    Column(Modifier.padding(vertical = 4.dp)) {
        // A divider goes only before entries after the first, so n occurrences get n − 1 dividers;
        // an empty list draws nothing inside the padded column.
        badge.occurrences.forEachIndexed { i, occurrence ->
            if (i > 0) HorizontalDivider(color = colors.sunken)
            Row(Modifier.fillMaxWidth().padding(horizontal = 13.dp, vertical = 9.dp)) {
                // The place text takes the remaining width, pushing the relative time to the right
                // edge.
                Text(occurrence.where, style = MaterialTheme.typography.bodyMedium, modifier = Modifier.weight(1f))
                Text(
                    formatRelativeTime(occurrence.at),
                    style = MaterialTheme.typography.labelSmall,
                    color = colors.dimmedText,
                    modifier = Modifier.padding(start = 8.dp),
                )
            }
        }
    }
}

@Composable
internal fun ShowcaseButtonLabel(inShowcase: Boolean) {
    // The label describes the action the button will take, so it reads "remove" while the badge is
    // already in the showcase.
    Text(if (inShowcase) "Uit vitrine halen" else "In vitrine zetten")
}

@Composable
internal fun ToggleButtonLabel(selectedBadgeKey: String?, badge: ProfileBadge) {
    // Matches on badge.key. When selectedBadgeKey is null or another key, the label offers to show
    // this badge by the name.
    Text(if (selectedBadgeKey == badge.key) "Niet meer tonen" else "Toon bij je naam")
}

/** Terugknop in de kopbalk van een ledenprofiel. */
@Composable
internal fun ProfielTerugNuKnop(onBack: () -> Unit) {
    IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "Terug") }
}

/*
 * Renders one period's statistics as a card. The card has a header with previous and next arrows
 * around the period label, a wrapping row of five count tiles, and up to six optional summary
 * lines. The caller owns both the data and the navigation. The card only reads its parameters and
 * reports arrow taps through onPrevious and onNext. Missing data removes lines instead of showing
 * placeholders: a null highlight or an empty topAdders list drops its line, so the card gets
 * shorter.
 */
package nl.wellevik.kampvuur.ui.stats.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ChevronLeft
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import nl.wellevik.kampvuur.network.dto.MostReactedTrackDto
import nl.wellevik.kampvuur.network.dto.PersonCountDto

/**
 * The opt-in is required because FlowRow belongs to the experimental layout API.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun PeriodStatsCard(
    label: String,
    tracksAdded: Int,
    tracksRemoved: Int,
    totalDurationSeconds: Int,
    totalLikes: Int,
    totalDislikes: Int,
    topAdders: List<PersonCountDto>,
    mostReactedTrack: MostReactedTrackDto?,
    mostLikedPerson: PersonCountDto?,
    mostActiveLiker: PersonCountDto?,
    mostDownvotedPerson: PersonCountDto?,
    mostActiveDownvoter: PersonCountDto?,
    onPrevious: () -> Unit,
    onNext: (() -> Unit)?,
    modifier: Modifier = Modifier,
) {
    Column(
        modifier = modifier.fillMaxWidth(),
        horizontalAlignment = Alignment.Start,
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The previous arrow has no enabled condition, so onPrevious can fire from any period.
            IconButton(onClick = onPrevious) {
                Icon(Icons.Default.ChevronLeft, contentDescription = "Vorige")
            }
            // weight(1f) gives the label all the width left between the two icon buttons, which
            // keeps the next arrow at the right edge.
            Text(
                text = label,
                style = MaterialTheme.typography.titleSmall,
                fontWeight = FontWeight.Bold,
                modifier = Modifier.weight(1f),
            )
            // A null onNext both disables the button and turns the click into a no-op, so a caller
            // can mark "no later period" without a separate flag.
            IconButton(onClick = { onNext?.invoke() }, enabled = onNext != null) {
                Icon(Icons.Default.ChevronRight, contentDescription = "Volgende")
            }
        }

        // FlowRow moves tiles onto a new line when the width cannot fit all five.
        FlowRow {
            StatTile("Toegevoegd", tracksAdded.toString())
            StatTile("Verwijderd", tracksRemoved.toString())
            // Playtime comes in as raw seconds and is shown through formatDurationHm rather than
            // as a plain number.
            StatTile("Speelduur", formatDurationHm(totalDurationSeconds))
            StatTile("Likes", totalLikes.toString())
            StatTile("Dislikes", totalDislikes.toString())
        }

        if (topAdders.isNotEmpty()) {
            // For example, adders A with 5 and B with 3 produce "🏆 A (5), B (3)" in the list's own
            // order, since nothing here sorts it.
            Text(
                text = "🏆 ${topAdders.joinToString(", ") { "${it.name} (${it.count})" }}",
                style = MaterialTheme.typography.bodySmall,
            )
        }

        // This line and each highlight line below appear only when their value is non-null.
        mostReactedTrack?.let {
            Text(
                text = "Meest gereageerd: ${it.title} (${it.reactionCount}×)",
                style = MaterialTheme.typography.bodySmall,
            )
        }

        mostLikedPerson?.let {
            Text(
                text = "Meeste reacties ontvangen: ${it.name} (${it.count})",
                style = MaterialTheme.typography.bodySmall,
            )
        }

        mostActiveLiker?.let {
            Text(
                text = "Meeste reacties gegeven: ${it.name} (${it.count})",
                style = MaterialTheme.typography.bodySmall,
            )
        }

        mostDownvotedPerson?.let {
            Text(
                text = "Meeste downvotes ontvangen: ${it.name} (${it.count})",
                style = MaterialTheme.typography.bodySmall,
            )
        }

        mostActiveDownvoter?.let {
            Text(
                text = "Meeste downvotes gegeven: ${it.name} (${it.count})",
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }
}

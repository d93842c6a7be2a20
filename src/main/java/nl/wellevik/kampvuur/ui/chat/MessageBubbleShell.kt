package nl.wellevik.kampvuur.ui.chat

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/** Full corner radius (rendered as dp). */
const val BUBBLE_CORNER_FULL = 18

/** Reduced corner on the "sender" corner. */
const val BUBBLE_CORNER_TAIL = 6

/**
 * Max width the bubble may take, as a fraction of the available width.
 */
const val BUBBLE_MAX_WIDTH_FRACTION = 0.75f

/** Spacing between messages within the same group. */
val GROUP_SPACING_WITHIN: Dp = 2.dp

/** Spacing between message groups. */
val GROUP_SPACING_BETWEEN: Dp = 12.dp

/**
 * Shape for a bubble: full [BUBBLE_CORNER_FULL] on all corners; when [isLastInGroup], on **mine** the
 * **bottom-right** corner = [BUBBLE_CORNER_TAIL], on **others** the **bottom-left** corner.
 */
fun bubbleShape(isMine: Boolean, isLastInGroup: Boolean): RoundedCornerShape {
    // Messages inside a group keep all four corners round; only the last one gets the smaller tail
    // corner.
    if (!isLastInGroup) {
        return RoundedCornerShape(BUBBLE_CORNER_FULL.dp)
    }
    // Start and end follow layout direction, so in a right-to-left locale the tail sits on the
    // mirrored side.
    return if (isMine) {
        RoundedCornerShape(
            topStart     = BUBBLE_CORNER_FULL.dp,
            topEnd       = BUBBLE_CORNER_FULL.dp,
            bottomEnd    = BUBBLE_CORNER_TAIL.dp,
            bottomStart  = BUBBLE_CORNER_FULL.dp,
        )
    } else {
        RoundedCornerShape(
            topStart     = BUBBLE_CORNER_FULL.dp,
            topEnd       = BUBBLE_CORNER_FULL.dp,
            bottomEnd    = BUBBLE_CORNER_FULL.dp,
            bottomStart  = BUBBLE_CORNER_TAIL.dp,
        )
    }
}

/**
 * Centred "Today"-/"Yesterday"-/"date"-line between messages; empty when the date can't be parsed.
 */
@Composable
fun DateSeparator(iso8601: String) {
    // A null result means the timestamp could not be parsed, and the label below is then empty.
    val date = nl.wellevik.kampvuur.data.util.localDateInDeviceZone(iso8601)
    // Compared against the device's current date, so a separator that stays on screen across
    // midnight keeps its old label until it is recomposed.
    val today = java.time.LocalDate.now()
    val label = when {
        date == null  -> ""
        date == today -> "Vandaag"
        // Checked after today, so only dates exactly one day earlier show this label; future dates
        // fall through to the formatted date.
        date == today.minusDays(1) -> "Gisteren"
        else -> nl.wellevik.kampvuur.data.util.formatShortDate(iso8601)
    }
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 8.dp),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.Top,
    ) {
        Text(
            text  = label,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.labelSmall,
        )
    }
}

/**
 * Klikbare actie-rij met icoon en label over de volle breedte.
 * @param isError toont icoon en label in de foutkleur.
 */
@Composable
fun MessageActionRow(
    icon: ImageVector,
    label: String,
    onClick: () -> Unit,
    isError: Boolean = false,
) {
    // The same colour is passed to both the icon and the text, so the two switch to the error
    // colour together.
    val tint = if (isError) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.onSurface
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 12.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(
            imageVector = icon,
            contentDescription = null,
            modifier = Modifier.padding(end = 16.dp),
            tint = tint,
        )
        Text(
            text = label,
            color = tint,
            style = MaterialTheme.typography.bodyMedium,
        )
    }
}

/*
 * Renders a compact tappable banner for a channel's open polls, built from a list of poll DTOs and
 * a callback that receives a message id. The strip shows the first poll's question, its relative
 * closing time and a count of the remaining polls. A single remembered flag links the strip to a
 * bottom sheet: a strip tap sets it when several polls are open, and dismissing the sheet or
 * picking a row clears it. Every navigation goes through onJumpToMessage, and only for polls whose
 * messageId is non-null.
 */
package nl.wellevik.kampvuur.ui.channels

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.BarChart
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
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
import androidx.compose.ui.unit.sp
import nl.wellevik.kampvuur.data.util.formatRelativeTimeUntil
import nl.wellevik.kampvuur.network.dto.PollDto
import nl.wellevik.kampvuur.ui.theme.LocalKampvuurExtraColors

/**
 * The clip, background and border all use this one shape, so the ripple, the fill and the outline
 * share the same rounded corners.
 */
private val StripShape = RoundedCornerShape(11.dp)

/**
 * Shows a single strip for the open polls. Tapping it jumps to the first
 * poll's message, or opens a sheet listing all polls when more than one is open.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun OpenPollStrip(
    polls: List<PollDto>,
    onJumpToMessage: (messageId: Int) -> Unit,
    modifier: Modifier = Modifier,
) {
    // An empty list draws nothing at all. This check also guards polls.first() below, which would
    // throw on an empty list.
    if (polls.isEmpty()) return
    val extra = LocalKampvuurExtraColors.current
    // The flag is held with remember, so it survives recomposition but is reset when the
    // composable leaves the composition.
    var showAllSheet by remember { mutableStateOf(false) }
    val newest = polls.first()

    Row(
        modifier = modifier
            .fillMaxWidth()
            .padding(start = 16.dp, top = 0.dp, end = 16.dp, bottom = 10.dp)
            .clip(StripShape)
            .background(extra.cardGradientTop, StripShape)
            .border(BorderStroke(1.dp, MaterialTheme.colorScheme.primaryContainer), StripShape)
            .clickable {
                // If the only poll has a null messageId, the tap does nothing.
                if (polls.size > 1) showAllSheet = true
                else newest.messageId?.let(onJumpToMessage)
            }
            .padding(horizontal = 11.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(
            imageVector = Icons.Filled.BarChart,
            contentDescription = null,
            modifier = Modifier.size(16.dp),
            tint = MaterialTheme.colorScheme.primary,
        )
        // The weight makes this column take all leftover width, so the count and chevron stay at
        // the right edge and a long question is cut off with an ellipsis.
        Column(modifier = Modifier.weight(1f).padding(start = 9.dp)) {
            Text(
                text = newest.question,
                color = extra.accentTextOnSoft,
                fontSize = 12.5.sp,
                fontWeight = FontWeight.SemiBold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            // The closing-time line is left out entirely when closesAt is null, so the strip
            // shrinks to a single line.
            newest.closesAt?.let(::formatRelativeTimeUntil)?.let { rel ->
                Text(text = "sluit $rel", color = MaterialTheme.colorScheme.secondary, fontSize = 10.5.sp)
            }
        }
        // This shows how many polls are hidden behind the first. For example, three open polls
        // show "nog 2".
        if (polls.size > 1) {
            Text(
                text = "nog ${polls.size - 1}",
                color = MaterialTheme.colorScheme.primary,
                fontSize = 10.5.sp,
                fontWeight = FontWeight.SemiBold,
                modifier = Modifier.padding(end = 4.dp),
            )
        }
        Icon(
            imageVector = Icons.Filled.ChevronRight,
            contentDescription = null,
            modifier = Modifier.size(15.dp),
            tint = MaterialTheme.colorScheme.primary,
        )
    }

    // The sheet is only composed while the flag is true, and onDismissRequest is the only path
    // back to false apart from a row tap.
    if (showAllSheet) {
        ModalBottomSheet(onDismissRequest = { showAllSheet = false }) {
            Column(modifier = Modifier.fillMaxWidth().padding(bottom = 16.dp)) {
                Text(
                    text = "Open polls",
                    style = MaterialTheme.typography.titleMedium,
                    modifier = Modifier.padding(horizontal = 20.dp, vertical = 8.dp),
                )
                // Every poll is listed here, including the first one that the strip already shows,
                // and they keep the order of the list.
                polls.forEach { p ->
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .heightIn(min = 48.dp)
                            .clickable {
                                // The sheet is closed before jumping, and it closes even when this
                                // poll has no messageId, in which case no jump happens.
                                showAllSheet = false
                                p.messageId?.let(onJumpToMessage)
                            }
                            .padding(horizontal = 20.dp, vertical = 10.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Column(modifier = Modifier.weight(1f)) {
                            Text(
                                text = p.question,
                                fontSize = 13.5.sp,
                                maxLines = 1,
                                overflow = TextOverflow.Ellipsis,
                            )
                            // Unlike the strip, each sheet row always has a second line. It falls
                            // back to "geen sluittijd" when there is no closing time, so all rows
                            // keep the same layout.
                            Text(
                                text = p.closesAt?.let(::formatRelativeTimeUntil)?.let { "sluit $it" }
                                    ?: "geen sluittijd",
                                fontSize = 11.sp,
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                            )
                        }
                    }
                }
            }
        }
    }
}

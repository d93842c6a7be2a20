/*
 * Renders one chat poll as a Compose card, built entirely from a ChatPollDto plus callbacks.
 * PollCard works out the shared display state (whether results show, the top count, the winners
 * and whether they tie) and passes per-option values to PollOptionRow, which draws either a vote
 * circle (PollOptionCircle) or a result bar and count. Votes are never applied locally: each tap
 * builds the complete next selection and hands it to onVote, so the card only changes when a new
 * poll is passed in. Two remembered states decide whether the option sheet or the question sheet
 * is shown, and each sheet's dismiss callback clears its own state.
 */
@file:OptIn(androidx.compose.foundation.ExperimentalFoundationApi::class, androidx.compose.material3.ExperimentalMaterial3Api::class)

package nl.wellevik.kampvuur.ui.channels

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.BarChart
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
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
import androidx.compose.ui.unit.sp
import nl.wellevik.kampvuur.data.util.formatRelativeTimeUntil
import nl.wellevik.kampvuur.network.dto.ChatPollDto
import nl.wellevik.kampvuur.network.dto.ChatPollOptionDto
import nl.wellevik.kampvuur.ui.theme.LocalKampvuurExtraColors

/**
 * The card and row shapes are passed to both background and border, so the fill and the outline
 * share the same corners.
 */
private val PollCardShape = RoundedCornerShape(13.dp)
private val OptionRowShape = RoundedCornerShape(9.dp)
/**
 * Diameter of the vote circle drawn by PollOptionCircle.
 */
private val CircleSize = 17.dp

/**
 * The poll card: a surface card with a POLL eyebrow, the bold question (tap
 * it to expand when it's clipped), answer rows (a circle while the poll is
 * open; a result bar and count once you've voted or it has closed), a
 * divider, and a footer with the vote count, an optional "je mag meerdere
 * kiezen" hint and — when [canManage] — a close/reopen action. The question
 * truncates to three lines and an option to one line, each with an ellipsis;
 * tapping the clipped question — or long-pressing an option — opens a bottom
 * sheet with the untruncated text (and, unless the poll is anonymous, the
 * voter names).
 */
@Composable
fun PollCard(
    question: String,
    poll: ChatPollDto,
    canManage: Boolean,
    onVote: (List<Int>) -> Unit,
    onClose: () -> Unit,
    onReopen: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // App-specific extra colours (meta text, sunken fill) read from the theme composition local.
    val extras = LocalKampvuurExtraColors.current
    // Results appear once the user holds at least one vote, or once the poll is closed. An open
    // poll you haven't voted on shows only circles, with no bars and no counts.
    val showResults = poll.myOptionIds.isNotEmpty() || poll.isClosed
    // Highest vote count across all options; falls back to 0 when the poll has no options.
    val top = poll.options.maxOfOrNull { it.count } ?: 0
    // A tally only when the poll has closed.
    val winners = if (poll.isClosed && top > 0) poll.options.filter { it.count == top }.map { it.id } else emptyList()
    // With counts 3, 3 and 1 on a closed poll, winners holds two ids, so this is a tie and the
    // footer shows "Gesloten · gelijkspel". When every count is 0, winners stays empty, so there
    // is no tie and no winner border.
    val isTie = winners.size > 1
    // Holds the option that was long-pressed; while it is non-null the option sheet below is
    // shown. It keeps the object captured at long-press time, not a copy refreshed from later
    // polls.
    var detail by remember { mutableStateOf<ChatPollOptionDto?>(null) }
    // Whether the question was actually clipped: the full question sheet
    // only opens when it is.
    var questionOverflows by remember { mutableStateOf(false) }
    // Set by tapping a clipped question; it opens the question sheet until that sheet is
    // dismissed.
    var showQuestion by remember { mutableStateOf(false) }
    // Voting depends only on the closed flag, so while the poll is open a user can still change or
    // clear an existing vote.
    val canVote = !poll.isClosed

    Column(
        modifier = modifier
            .fillMaxWidth()
            .background(MaterialTheme.colorScheme.surface, PollCardShape)
            .border(BorderStroke(1.dp, MaterialTheme.colorScheme.outline), PollCardShape)
            .padding(start = 12.dp, top = 11.dp, end = 12.dp, bottom = 11.dp),
        verticalArrangement = Arrangement.spacedBy(9.dp),
    ) {
        // Eyebrow
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Decorative icon with a null contentDescription, so accessibility services skip it.
            Icon(
                Icons.Filled.BarChart,
                contentDescription = null,
                tint = extras.pollMetaText,
                modifier = Modifier.size(15.dp),
            )
            // Fixed eyebrow label in the same meta colour as the icon.
            Text(
                "POLL",
                color = extras.pollMetaText,
                fontSize = 9.5.sp,
                fontWeight = FontWeight.Bold,
                letterSpacing = 0.5.sp,
                modifier = Modifier.padding(start = 6.dp),
            )
        }
        // The question truncates to at most three lines; when it's clipped,
        // the user taps it to see the whole thing.
        Text(
            question,
            fontSize = 14.5.sp,
            fontWeight = FontWeight.SemiBold,
            lineHeight = 19.5.sp,
            maxLines = 3,
            overflow = TextOverflow.Ellipsis,
            onTextLayout = { questionOverflows = it.hasVisualOverflow },
            modifier = if (questionOverflows) Modifier.clickable { showQuestion = true } else Modifier,
        )
        // Options
        Column(verticalArrangement = Arrangement.spacedBy(5.dp)) {
            // The bar fraction divides an option's count by totalVoters, not by total votes. For
            // example, 3 of 4 voters gives 0.75. In a multiple-choice poll the fractions can sum
            // past 1, and coerceIn caps each bar at full width. With 0 voters every bar is empty.
            poll.options.forEach { o ->
                val pct = if (poll.totalVoters > 0) (o.count.toFloat() / poll.totalVoters).coerceIn(0f, 1f) else 0f
                // Drives the filled circle; it reflects only the user's own choices, never the
                // winners.
                val voted = o.id in poll.myOptionIds
                // A closed poll emphasises its winners, while an open poll emphasises the user's
                // own picks.
                val highlighted = if (poll.isClosed) o.id in winners else o.id in poll.myOptionIds
                // The vote lambda sends the full new selection. In single choice, with mine = [2],
                // tapping 5 sends [5] and tapping 2 sends []. In multiple choice, with mine = [1,
                // 3], tapping 3 sends [1] and tapping 4 sends [1, 3, 4].
                PollOptionRow(
                    option = o,
                    showResults = showResults,
                    fraction = pct,
                    selected = voted,
                    showCircle = canVote,
                    highlighted = highlighted,
                    winner = o.id in winners,
                    canVote = canVote,
                    onVote = {
                        val next = if (!poll.multiple) {
                            // Single choice: pick one, or tap your own to clear.
                            if (o.id in poll.myOptionIds) emptyList() else listOf(o.id)
                        } else {
                            // Multiple choice: toggle this one.
                            if (o.id in poll.myOptionIds) poll.myOptionIds - o.id else poll.myOptionIds + o.id
                        }
                        onVote(next)
                    },
                    onDetails = { detail = o },
                )
            }
        }
        // Footer
        HorizontalDivider(thickness = 1.dp, color = MaterialTheme.colorScheme.outline)
        // Footer row: the status text on the left and the optional manage action on the right.
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Reads for example "5 van 12 stemden", from totalVoters and memberCount.
            val voters = if (poll.totalVoters == 0) "nog niemand gestemd" else "${poll.totalVoters} van ${poll.memberCount} stemden"
            // Null when the poll has no closesAt; otherwise the formatted relative time is placed
            // after "sluit".
            val until = poll.closesAt?.let { formatRelativeTimeUntil(it) }
            // The branches are checked in order, so a closed tie hides the voter count. The
            // closing time is only shown while the poll is open.
            val status = when {
                poll.isClosed && isTie -> "Gesloten · gelijkspel"
                poll.isClosed -> "Gesloten · $voters"
                until != null -> "$voters · sluit $until"
                else -> voters
            }
            // weight(1f) claims the leftover width, which pushes the manage button to the end of
            // the row.
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    status,
                    color = extras.pollMetaText,
                    fontSize = 11.sp,
                )
                // The multiple-choice hint appears only for polls that accept several answers.
                if (poll.multiple) {
                    Text(
                        "je mag meerdere kiezen",
                        color = extras.pollMetaText,
                        fontSize = 11.sp,
                    )
                }
            }
            // Shown only to managers. One button toggles: a closed poll offers Heropenen
            // (onReopen), and an open poll offers Sluiten (onClose).
            if (canManage) {
                TextButton(onClick = if (poll.isClosed) onReopen else onClose) {
                    Text(
                        if (poll.isClosed) "Heropenen" else "Sluiten",
                        color = MaterialTheme.colorScheme.primary,
                        fontSize = 11.sp,
                        fontWeight = FontWeight.SemiBold,
                    )
                }
            }
        }
    }

    // The sheets are composed outside the card's Column; each is present only while its state is
    // set.
    detail?.let { o ->
        PollOptionDetailSheet(
            option = o,
            anonymous = poll.anonymous,
            onDismiss = { detail = null },
        )
    }

    // Reachable only through the question's clickable, which exists only when the text overflowed.
    if (showQuestion) {
        PollQuestionDetailSheet(
            question = question,
            onDismiss = { showQuestion = false },
        )
    }
}

/**
 * Draws one answer row: a result bar as the bottom layer, then a row with the circle, label and
 * count on top. Taps only vote when canVote is true, but a long-press opens the details even on a
 * closed poll.
 */
@Composable
private fun PollOptionRow(
    option: ChatPollOptionDto,
    showResults: Boolean,
    fraction: Float,
    selected: Boolean,
    showCircle: Boolean,
    highlighted: Boolean,
    winner: Boolean,
    canVote: Boolean,
    onVote: () -> Unit,
    onDetails: () -> Unit,
) {
    val extras = LocalKampvuurExtraColors.current
    // Minimum height is 48 dp. The clip keeps the bar and the ripple inside the rounded shape.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = 48.dp)
            .clip(OptionRowShape)
            .then(
                if (showResults) {
                    // With results visible, the row gets a sunken fill instead of an outline.
                    Modifier.background(extras.sunken, OptionRowShape)
                } else {
                    // Before results, the row is an outlined box.
                    Modifier.border(BorderStroke(1.dp, MaterialTheme.colorScheme.outline), OptionRowShape)
                },
            )
            .then(
                if (winner) {
                    // The winner's tertiary border is applied after the base styling, so it is
                    // drawn over it.
                    Modifier.border(BorderStroke(1.5.dp, MaterialTheme.colorScheme.tertiary), OptionRowShape)
                } else {
                    Modifier
                },
            )
            // Tap to toggle your vote; long-press to inspect the option.
            .combinedClickable(onClick = { if (canVote) onVote() }, onLongClick = onDetails),
    ) {
        // matchParentSize makes the bar fill the row without affecting the row's measured size.
        // wrapContentWidth(Start) then fillMaxWidth(fraction) pins it to the left. For example,
        // 0.4 on a 300 dp row gives a 120 dp bar.
        if (showResults) {
            Box(
                modifier = Modifier
                    .matchParentSize()
                    .wrapContentWidth(Alignment.Start)
                    .fillMaxWidth(fraction)
                    .background(
                        MaterialTheme.colorScheme.primary.copy(alpha = 0.14f),
                        OptionRowShape,
                    ),
            )
        }
        // Content row, drawn above the bar because it comes later in the Box.
        Row(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = 10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Circles appear only while the poll is open, whether or not results are shown.
            if (showCircle) {
                PollOptionCircle(selected = selected)
                Spacer(Modifier.width(9.dp))
            }
            // weight(1f) leaves room for the count. Long labels end in an ellipsis and can be read
            // in full through the long-press sheet.
            Text(
                option.label,
                fontSize = 13.sp,
                fontWeight = if (highlighted) FontWeight.SemiBold else FontWeight.Normal,
                color = if (highlighted) {
                    // Emphasised rows use the full on-surface colour.
                    MaterialTheme.colorScheme.onSurface
                } else {
                    // Non-emphasised rows use the muted secondary colour.
                    MaterialTheme.colorScheme.secondary
                },
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier.weight(1f),
            )
            // Counts are shown only alongside the bars.
            if (showResults) {
                // A 0 vote count reads as an em dash, not a number.
                Text(
                    if (option.count == 0) "—" else "${option.count}",
                    fontSize = 12.sp,
                    fontWeight = FontWeight.SemiBold,
                    color = MaterialTheme.colorScheme.secondary,
                    modifier = Modifier.padding(start = 8.dp),
                )
            }
        }
    }
}

/**
 * Vote indicator: selected draws a filled primary disc with a check; unselected draws an outlined
 * disc in the background colour.
 */
@Composable
private fun PollOptionCircle(selected: Boolean) {
    Box(
        modifier = Modifier
            .size(CircleSize)
            .clip(CircleShape)
            .then(
                if (selected) {
                    // Selected state: a solid primary fill with no border.
                    Modifier.background(MaterialTheme.colorScheme.primary, CircleShape)
                } else {
                    // Unselected: the border is applied before the background fill.
                    Modifier
                        .border(BorderStroke(1.5.dp, MaterialTheme.colorScheme.outline), CircleShape)
                        .background(MaterialTheme.colorScheme.background, CircleShape)
                },
            ),
        contentAlignment = Alignment.Center,
    ) {
        // The check is tinted with the background colour so it stands out against the primary
        // fill.
        if (selected) {
            Icon(
                Icons.Filled.Check,
                contentDescription = null,
                tint = MaterialTheme.colorScheme.background,
                modifier = Modifier.size(10.dp),
            )
        }
    }
}

/**
 * Shows the question with no maxLines, so the text clipped on the card appears in full.
 */
@Composable
private fun PollQuestionDetailSheet(question: String, onDismiss: () -> Unit) {
    ModalBottomSheet(onDismissRequest = onDismiss) {
        Text(
            question,
            style = MaterialTheme.typography.titleMedium,
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 20.dp, vertical = 4.dp)
                .padding(bottom = 20.dp),
        )
    }
}

/**
 * Shows an option's full label. Unless the poll is anonymous, it also lists the option's voter
 * names.
 */
@Composable
private fun PollOptionDetailSheet(
    option: ChatPollOptionDto,
    anonymous: Boolean,
    onDismiss: () -> Unit,
) {
    ModalBottomSheet(onDismissRequest = onDismiss) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 20.dp, vertical = 4.dp)
                .padding(bottom = 20.dp),
        ) {
            Text(option.label, style = MaterialTheme.typography.titleMedium)
            // Anonymous polls show only the label, with no voter heading or names.
            if (!anonymous) {
                Text(
                    "Stemmen",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.labelMedium,
                    modifier = Modifier.padding(top = 16.dp, bottom = 4.dp),
                )
                // An empty voterNames list shows "Nog niemand" rather than an empty section.
                if (option.voterNames.isEmpty()) {
                    Text(
                        "Nog niemand",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                } else {
                    // One line per voter name, in the order the list provides.
                    option.voterNames.forEach { name ->
                        Text(
                            name,
                            style = MaterialTheme.typography.bodyMedium,
                            modifier = Modifier.padding(vertical = 3.dp),
                        )
                    }
                }
            }
        }
    }
}

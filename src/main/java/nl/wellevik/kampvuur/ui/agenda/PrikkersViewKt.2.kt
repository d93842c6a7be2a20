package nl.wellevik.kampvuur.ui.agenda

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Place
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import nl.wellevik.kampvuur.network.dto.DatePollDto
import nl.wellevik.kampvuur.network.dto.DatePollOptionDto
import nl.wellevik.kampvuur.ui.theme.backgroundDark

private val OpenUnvotedBorder = Color(0xFF4A3A18)

/*
 * The poll card composable. It shows the question, the subtitle, the location,
 * the vote badge, the options and the owner actions, and it hosts the
 * confirmation dialogs and the option time editor.
 */
@Composable
private fun PollCard(
    poll: DatePollDto,
    currentMemberId: Int,
    onVote: (optionId: Int, available: Boolean) -> Unit,
    onClose: () -> Unit,
    onDelete: () -> Unit,
    onSaveTime: (optionId: Int, from: String?, time: String?) -> Unit,
    onEdit: () -> Unit,
    closed: Boolean = false,
    closesSoon: Boolean = false,
) {
    // The card is treated as voted as soon as the current member appears in any option's available
    // list; this drives the border colour, the badge and which action row is shown.
    val votedOnAny = poll.options.any { currentMemberId in it.availableMemberIds }
    val isOwner = poll.createdByMemberId == currentMemberId
    var menuOpen by remember { mutableStateOf(false) }
    var showCloseConfirm by remember { mutableStateOf(false) }
    var showDeleteConfirm by remember { mutableStateOf(false) }
    var editingOption by remember { mutableStateOf<DatePollOptionDto?>(null) }

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(bottom = 11.dp)
            .background(MaterialTheme.colorScheme.surface, RoundedCornerShape(14.dp))
            .border(
                BorderStroke(
                    if (closesSoon) 2.dp else 1.dp,
                    when {
                        closesSoon -> MaterialTheme.colorScheme.tertiary
                        !votedOnAny -> OpenUnvotedBorder
                        else -> MaterialTheme.colorScheme.outline
                    },
                ),
                RoundedCornerShape(14.dp),
            )
            .padding(13.dp),
    ) {
        Row(verticalAlignment = Alignment.Top) {
            Column(Modifier.weight(1f)) {
                Text(poll.question, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
                val creationLine = when {
                    closed -> "${poll.createdByName} vroeg dit · gesloten"
                    // A deadline label takes precedence over the response count whenever closesAt
                    // is set.
                    poll.closesAt != null -> "${poll.createdByName} vroeg dit · ${closesInLabel(poll.closesAt)}"
                    else -> {
                        // maxOf throws NoSuchElementException on an empty option list, so this
                        // branch needs at least one option. The count shown is the best-supported
                        // option, not distinct voters: options with 3 and 5 available members give
                        // "5 van 9".
                        val responses = poll.options.maxOf { it.availableMemberIds.size }
                        "${poll.createdByName} vroeg dit · $responses van 9 gestemd"
                    }
                }
                Text(creationLine, color = Color(0xFF7A6657), fontSize = 11.sp, modifier = Modifier.padding(top = 2.dp))
                poll.location?.let { location ->
                    Row(Modifier.padding(top = 2.dp), verticalAlignment = Alignment.CenterVertically) {
                        Icon(Icons.Filled.Place, contentDescription = null, modifier = Modifier.size(12.dp), tint = Color(0xFF7A6657))
                        Text(
                            text = location,
                            modifier = Modifier.padding(start = 3.dp),
                            color = Color(0xFF7A6657),
                            fontSize = 11.sp,
                        )
                    }
                }
            }
            if (votedOnAny) {
                Box(
                    Modifier
                        .border(BorderStroke(1.dp, MaterialTheme.colorScheme.tertiary), RoundedCornerShape(999.dp))
                        .padding(horizontal = 10.dp, vertical = 4.dp),
                ) {
                    Text("GESTEMD", color = MaterialTheme.colorScheme.tertiary, fontSize = 9.5.sp, fontWeight = FontWeight.Bold)
                }
            } else {
                Box(
                    Modifier
                        .background(MaterialTheme.colorScheme.tertiary, RoundedCornerShape(999.dp))
                        .padding(horizontal = 10.dp, vertical = 4.dp),
                ) {
                    Text("JIJ NOG NIET", color = backgroundDark, fontSize = 9.5.sp, fontWeight = FontWeight.Bold)
                }
            }
        }

        OptionsList(
            options = poll.options,
            currentMemberId = currentMemberId,
            closed = closed,
            isOwner = isOwner && !closed,
            onVote = onVote,
            onPickTime = { editingOption = it },
            modifier = Modifier.padding(top = 10.dp),
        )

        // Branch order matters: closed wins over everything, so neither the decline button nor the
        // owner menu appears once voting is closed, even for a member who never voted. The final
        // branch only shows the menu, because a voter who is not the owner has nothing left to act
        // on.
        when {
            // voting closed: only the owner gets a button
            closed -> if (isOwner) {
                Row(Modifier.padding(top = 10.dp)) {
                    TextButton(onClick = onEdit) { prikkersLambda1() }
                }
            }
            // A member who has marked no option yet gets a button that sends an unavailable vote
            // for every option, so declining all dates in one tap still counts as having voted and
            // flips the badge to GESTEMD.
            !votedOnAny -> Row(Modifier.padding(top = 10.dp), verticalAlignment = Alignment.CenterVertically) {
                Button(
                    onClick = { poll.options.forEach { onVote(it.id, false) } },
                    modifier = Modifier
                        .weight(1f)
                        .height(36.dp),
                    shape = RoundedCornerShape(9.dp),
                ) { prikkersLambda2() }
                if (isOwner) {
                    Box {
                        IconButton(
                            onClick = { menuOpen = true },
                            modifier = Modifier
                                .padding(start = 8.dp)
                                .size(42.dp),
                        ) { prikkersLambda3() }
                        OwnerMenu(
                            expanded = menuOpen,
                            onDismiss = { menuOpen = false },
                            onEdit = { onEdit(); menuOpen = false },
                            onClose = { menuOpen = false; showCloseConfirm = true },
                            onDelete = { menuOpen = false; showDeleteConfirm = true },
                        )
                    }
                }
            }
            isOwner -> Row(Modifier.padding(top = 10.dp)) {
                Box {
                    IconButton(onClick = { menuOpen = true }, modifier = Modifier.size(42.dp)) { prikkersLambda4() }
                    OwnerMenu(
                        expanded = menuOpen,
                        onDismiss = { menuOpen = false },
                        onEdit = { onEdit(); menuOpen = false },
                        onClose = { menuOpen = false; showCloseConfirm = true },
                        onDelete = { menuOpen = false; showDeleteConfirm = true },
                    )
                }
            }
        }
    }

    // The dialogs sit outside the card's Column so they are not laid out inside the card; their
    // visibility flags survive recomposition through remember.
    if (showCloseConfirm) {
        AlertDialog(
            onDismissRequest = { showCloseConfirm = false },
            confirmButton = { TextButton(onClick = { showCloseConfirm = false; onClose() }) { prikkersLambda5() } },
            dismissButton = { TextButton(onClick = { showCloseConfirm = false }) { prikkersLambda6() } },
            title = prikkersLambda7,
            text = prikkersLambda8,
        )
    }
    if (showDeleteConfirm) {
        AlertDialog(
            onDismissRequest = { showDeleteConfirm = false },
            confirmButton = { TextButton(onClick = { showDeleteConfirm = false; onDelete() }) { prikkersLambda9() } },
            dismissButton = { TextButton(onClick = { showDeleteConfirm = false }) { prikkersLambda10() } },
            title = prikkersLambda11,
            text = prikkersLambda12,
        )
    }
    // Deleting an option reuses onSaveTime with both values null; the caller must read that pair
    // as removal rather than as clearing the time. Both save and delete reset editingOption, so
    // the editor closes after either action.
    editingOption?.let { option ->
        EditOptionTimeDialog(
            option = option,
            onDismiss = { editingOption = null },
            onSave = { from, time ->
                onSaveTime(option.id, from, time)
                editingOption = null
            },
            onDeleteOption = {
                onSaveTime(option.id, null, null)
                editingOption = null
            },
        )
    }
}

package nl.wellevik.kampvuur.ui.agenda

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import nl.wellevik.kampvuur.network.dto.DatePollOptionDto
import nl.wellevik.kampvuur.ui.common.KampvuurProgressBar
import nl.wellevik.kampvuur.ui.theme.backgroundDark

// Border color of an unchecked option checkbox.
private val CheckboxUnchecked = Color(0xFF4A3A31)

// Draws one selectable row of a date poll: the check mark, the date and time labels,
// the member count with its progress bar, and the optional edit button.
@Suppress("FunctionName")
@Composable
private fun OptionRow(
    option: DatePollOptionDto,
    memberId: Int,
    readOnly: Boolean,
    editable: Boolean,
    onToggle: (Int, Boolean) -> Unit,
    onEdit: (DatePollOptionDto) -> Unit,
) {
    // Selection is derived from the option's member list rather than kept as local state, so the
    // check mark only changes once a new option with an updated list arrives.
    val selected = memberId in option.availableMemberIds
    // In read-only mode the row gets no click handler at all, so it cannot be toggled and reacts
    // to no taps.
    val rowClick = if (readOnly) {
        Modifier
    } else {
        // Stable across recompositions; without it the row rebuilds its
        // clickable modifier and toggle lambda every time.
        val onClick = remember(onToggle, option, selected) { { onToggle(option.id, selected) }
        }
        Modifier.clickable(onClick = onClick)
    }
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .then(rowClick)
            .padding(vertical = 5.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The checkbox shows whether the member is available on this option.
        Box(
            modifier = Modifier
                .size(19.dp)
                .background(
                    color = if (selected) MaterialTheme.colorScheme.tertiary else Color.Transparent,
                    shape = RoundedCornerShape(6.dp),
                )
                .border(
                    BorderStroke(1.dp, if (selected) MaterialTheme.colorScheme.tertiary else CheckboxUnchecked),
                    RoundedCornerShape(6.dp),
                ),
            contentAlignment = Alignment.Center,
        ) {
            if (selected) {
                // The check icon has no content description; whether the option is selected is
                // shown only visually.
                Icon(
                    Icons.Filled.Check,
                    contentDescription = null,
                    modifier = Modifier.size(14.dp),
                    tint = backgroundDark,
                )
            }
        }
        // A fixed 96.dp width keeps the progress bars of all rows lined up whatever the date text
        // length.
        Column(
            modifier = Modifier
                .padding(start = 8.dp)
                .width(96.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                text = formattedDate(option),
                fontSize = 12.5.sp,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            // The time line is shown only when a range can be formatted; a null result leaves just
            // the date.
            formattedTimeRange(option)?.let { range ->
                Text(text = range, fontSize = 10.5.sp, color = MaterialTheme.colorScheme.primary)
            }
        }
        // Fill is the option's member count over a fixed 9; for example 3 available members gives
        // 3 / 9f ≈ 0.33. The float divisor keeps this from being integer division, which would
        // give 0 for any count below 9.
        KampvuurProgressBar(
            progress = option.availableMemberIds.size / 9f,
            modifier = Modifier
                .width(58.dp)
                .height(7.dp),
        )
        // The 9 here matches the progress bar's divisor, so the label and the bar agree; a change
        // to one needs the same change to the other.
        Text(
            text = "${option.availableMemberIds.size}/9",
            modifier = Modifier
                .padding(start = 8.dp)
                .weight(1f),
            fontSize = 11.sp,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        // Editing an option's time.
        if (editable) {
            // Keyed on both option and onEdit so the click never edits a stale option or calls an
            // outdated callback.
            val onEditClick = remember(option, onEdit) { { onEdit(option) } }
            IconButton(
                onClick = onEditClick,
                modifier = Modifier.size(28.dp),
            ) {
                Icon(
                    Icons.Filled.Edit,
                    contentDescription = "Tijd van ${formattedDate(option)} aanpassen",
                    modifier = Modifier.size(15.dp),
                )
            }
        }
    }
}

/*
 * Draws a full-width outlined tile with a plus icon and a label that starts a new date poll. It
 * talks to the rest of the screen only through two caller-owned states. A tap clears any earlier
 * createDraft before setting showCreateSheet, so whatever reacts to that flag sees a null draft.
 */
package nl.wellevik.kampvuur.ui.agenda

import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * Outlined "Nieuwe datumprikker" tile. Tapping it resets the in-progress
 * draft and opens the create-poll sheet.
 */
@Composable
private fun CreateDraftButton(
    createDraft: MutableState<PollDraft?>,
    showCreateSheet: MutableState<Boolean>,
) {
    // The top padding comes before the border, so it sits outside the outline. The final 14 dp
    // padding comes after border and clickable, so it spaces the icon and text inside the tappable
    // outlined area.
    Box(
        Modifier
            .fillMaxWidth()
            .padding(top = 4.dp)
            .border(1.dp, MaterialTheme.colorScheme.outline, RoundedCornerShape(12.dp))
            // The whole tile is clickable, including its inner padding.
            .clickable {
                createDraft.value = null
                showCreateSheet.value = true
            }
            .padding(14.dp),
        contentAlignment = Alignment.TopStart,
    ) {
        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The icon's contentDescription is null, so accessibility services announce only the
            // label text beside it.
            Icon(
                Icons.Filled.Add,
                contentDescription = null,
                tint = MaterialTheme.colorScheme.primary,
                modifier = Modifier.size(18.dp),
            )
            Text(
                "Nieuwe datumprikker",
                color = MaterialTheme.colorScheme.primary,
                fontWeight = FontWeight.SemiBold,
                modifier = Modifier.padding(start = 8.dp),
            )
        }
    }
}

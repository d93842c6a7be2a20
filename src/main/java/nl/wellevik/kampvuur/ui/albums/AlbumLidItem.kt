/*
 * Draws one member row of a lazy list: avatar, name, and optionally a remove button. The current
 * user's own row is marked with "(jij)" and never gets a remove button, even when removing is
 * allowed. The button is disabled while uiState.bezig is set, and tapping it passes that row's
 * memberId to onVerwijderen.
 */
package nl.wellevik.kampvuur.ui.albums

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PersonRemove
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import nl.wellevik.kampvuur.network.dto.AlbumLidOut
import nl.wellevik.kampvuur.ui.common.MemberAvatar

/**
 * Renders one album member row.
 */
@Composable
internal fun LazyItemScope.AlbumLidRij(
    out: AlbumLidOut,
    currentMemberId: Int,
    magVerwijderen: Boolean,
    uiState: AlbumDetailUiState,
    onVerwijderen: (Int) -> Unit,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        MemberAvatar(out.avatarUrl, out.naam, size = 30.dp)

        // Compares ids, not names, so only the row whose memberId equals currentMemberId gets the
        // suffix.
        val naamLabel =
            if (out.memberId == currentMemberId) "${out.naam} (jij)" else out.naam
        // weight(1f) gives the name all remaining width, which pushes the optional button to the
        // end of the row.
        Text(
            text = naamLabel,
            fontSize = 14.sp,
            modifier = Modifier
                .weight(1f)
                .padding(start = 10.dp),
        )

        // Both conditions must hold: the caller's permission and the row not being the current
        // user.
        val kanVerwijderen = magVerwijderen && out.memberId != currentMemberId
        if (kanVerwijderen) {
            IconButton(
                onClick = { onVerwijderen(out.memberId) },
                enabled = !uiState.bezig,
                modifier = Modifier.size(36.dp),
            ) {
                // The description includes the member's name, so each row's button is announced
                // separately by accessibility services.
                Icon(
                    Icons.Default.PersonRemove,
                    contentDescription = "${out.naam} uit het album verwijderen",
                )
            }
        }
    }
}

/*
 * Draws one candidate in a lazy list as a fixed 64 by 74 dp column, with a 40 dp avatar above a
 * one-line name. The list calls it with an index, and the candidate at that index is looked up.
 * Tapping runs KandidaatToevoegenKlik, which adds the member and closes the add list.
 */
package nl.wellevik.kampvuur.ui.albums

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import nl.wellevik.kampvuur.network.dto.MemberOut
import nl.wellevik.kampvuur.ui.common.MemberAvatar

/** Eén tegel in de kandidatenlijst: avatar + naam, tikken voegt het lid direct toe. */
private class KandidaatItemInhoud(
    private val items: List<MemberOut>,
    private val uiState: AlbumDetailUiState,
    private val onToevoegen: (Int) -> Unit,
    private val toonToevoegen: MutableState<Boolean>,
) : @Composable LazyItemScope.(Int) -> Unit {
    @Composable
    override fun invoke(p1: LazyItemScope, p2: Int) {
        // The index must lie within items, or this throws IndexOutOfBoundsException.
        val out = items[p2]
        // Clicks are disabled while uiState.bezig is true, so no new member can be added while
        // work is running.
        Column(
            modifier =
                Modifier
                    .clickable(
                        enabled = !uiState.bezig,
                        onClick = remember(onToevoegen, out) {
                            // The remember is keyed on onToevoegen and the member, so the same
                            // handler instance stays in use until either of them changes.
                            KandidaatToevoegenKlik(
                                onToevoegen,
                                out,
                                toonToevoegen,
                            )
                        },
                    ).size(width = 64.dp, height = 74.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            MemberAvatar(
                avatarUrl = out.avatarUrl,
                name = out.name,
                size = 40.dp,
            )
            // A single line with ellipsis keeps long names inside the 64 dp width.
            Text(
                text = out.name,
                modifier = Modifier.padding(top = 4.dp),
                fontSize = 10.5.sp,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
            )
        }
    }
}

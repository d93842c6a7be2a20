/*
 * Renders a daily-quiz leaderboard and a period selector with Jetpack Compose.
 * DagquizKlassementLijst reads the standings from the DTO. When there are none it shows an
 * empty-state mascot; otherwise it builds a lazy list with an optional crown line followed by one
 * DagquizKlassementRij per entry. The row whose memberId equals the current member is highlighted.
 * DagquizPeriodeRij draws four pill buttons and reports the chosen key through onSelect without
 * holding state, so the caller must pass the selected period back in for the highlight to move.
 */
package nl.wellevik.kampvuur.ui.dagquiz

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import nl.wellevik.kampvuur.network.dto.DagquizKlassementDto
import nl.wellevik.kampvuur.network.dto.DagquizKlassementRijDto
import nl.wellevik.kampvuur.ui.common.MascotEmptyState
import nl.wellevik.kampvuur.ui.theme.LocalKampvuurExtraColors

@Composable
fun DagquizKlassementLijst(dto: DagquizKlassementDto?, currentMemberId: Int) {
    // A null DTO and a null stand both become an empty list, so both reach the empty state below.
    val stand = dto?.stand.orEmpty()
    if (stand.isEmpty()) {
        MascotEmptyState(
            message = "Nog niemand heeft in deze periode gespeeld.",
            modifier = Modifier.fillMaxSize().padding(24.dp),
        )
        // Returning here stops the list, including the crown line, from composing when there are
        // no rows, so a crown is never shown without standings.
        return
    }
    LazyColumn(
        contentPadding = PaddingValues(horizontal = 16.dp, vertical = 8.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        // The crown line is its own item placed before the rows, and only when kroon is non-null.
        dto?.kroon?.let { kroon ->
            item {
                Text(
                    text = "👑 ${kroon.naam} won de week van ${kroon.weekVan} tot ${kroon.weekTot}",
                    modifier = Modifier.padding(bottom = 4.dp),
                    fontSize = 12.5.sp,
                    color = LocalKampvuurExtraColors.current.dimmedText,
                )
            }
        }
        // Rows are keyed by memberId, which must be unique within stand because LazyColumn rejects
        // duplicate keys.
        items(stand, key = { it.memberId }) { rij ->
            DagquizKlassementRij(rij, highlighted = rij.memberId == currentMemberId)
        }
    }
}

@Composable
fun DagquizKlassementRij(rij: DagquizKlassementRijDto, highlighted: Boolean) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(11.dp))
            .background(
                if (highlighted) {
                    LocalKampvuurExtraColors.current.sunken
                } else {
                    Color.Transparent
                },
            )
            .padding(horizontal = 10.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = rij.plek.toString(),
            modifier = Modifier.padding(end = 10.dp),
            fontSize = 13.sp,
            fontWeight = FontWeight.SemiBold,
        )
        // weight(1f) lets the name column take the leftover width, pushing the points text to the
        // right edge.
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = rij.naam,
                fontSize = 13.5.sp,
                fontWeight = FontWeight.SemiBold,
            )
            Text(
                text = "${rij.goed} goed · ${rij.dagen} ${if (rij.dagen == 1) "dag" else "dagen"} · ${rij.foutlozeDagen} foutloos",
                fontSize = 11.sp,
                color = LocalKampvuurExtraColors.current.dimmedText,
            )
        }
        Text(
            text = rij.punten.toString(),
            fontSize = 14.sp,
            fontWeight = FontWeight.SemiBold,
        )
    }
}

@Composable
fun DagquizPeriodeRij(
    periode: String,
    onSelect: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    // The first value of each pair is the key compared with periode and passed to onSelect; the
    // second is the label shown.
    val options = listOf("dag" to "Dag", "week" to "Week", "maand" to "Maand", "altijd" to "Altijd")
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        options.forEach { (key, label) ->
            val selected = key == periode
            Box(
                modifier = Modifier
                    .clip(RoundedCornerShape(999.dp))
                    .background(
                        if (selected) {
                            MaterialTheme.colorScheme.primary
                        } else {
                            MaterialTheme.colorScheme.surfaceVariant
                        },
                    )
                    .clickable { onSelect(key) }
                    .padding(horizontal = 12.dp, vertical = 6.dp),
            ) {
                Text(
                    text = label,
                    color = if (selected) {
                        MaterialTheme.colorScheme.onPrimary
                    } else {
                        MaterialTheme.colorScheme.onSurfaceVariant
                    },
                    fontSize = 12.sp,
                    fontWeight = FontWeight.SemiBold,
                )
            }
        }
    }
}

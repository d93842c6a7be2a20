/*
 * Shows a modal bottom sheet of members with whom a private conversation can be started, and
 * passes the chosen member id to the caller. On first composition it loads the member list and the
 * published keys, then keeps only members who have a key and are not the current user. It shows a
 * waiting text, then either an empty-state text or a scrollable list of rows. Choosing a row only
 * calls onKies, so closing the sheet after a choice is up to the caller.
 */
package nl.wellevik.kampvuur.ui.gesprekken

import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import nl.wellevik.kampvuur.data.dm.DmRepository
import nl.wellevik.kampvuur.data.members.MembersRepository
import nl.wellevik.kampvuur.data.util.ApiResult
import nl.wellevik.kampvuur.network.dto.MemberOut

private val SheetShape = RoundedCornerShape(topStart = 22.dp, topEnd = 22.dp)
private val SheetScrimColor = Color(0xA80A0706)

/**
 * Bottom-sheet met kandidaten voor een nieuw privégesprek.
 *
 * Regel: je kunt alleen een privégesprek starten met iemand die zelf ook privé-ontvangst
 * heeft ingeschakeld (op wiens sleutels je beschikt). We kruisen daarom de
 * sleutellijst met de ledenlijst.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun NieuwPriveGesprekSheet(
    dmRepository: DmRepository,
    membersRepository: MembersRepository,
    eigenMemberId: Int,
    onKies: (otherMemberId: Int) -> Unit,
    onSluiten: () -> Unit,
) {
    // Stays empty unless both requests succeed, so a failed load shows the same message as having
    // no candidates.
    var kandidaten by remember { mutableStateOf<List<MemberOut>>(emptyList()) }
    // Starts true so the first frame shows the loading text rather than the empty-state text.
    var laadt by remember { mutableStateOf(true) }

    // Keyed on Unit, the load runs once while the sheet stays in composition, and the two requests
    // run one after the other.
    LaunchedEffect(Unit) {
        val ledenRes = membersRepository.getMembers()
        val sleutelsRes = dmRepository.getAllKeys()
        if (ledenRes is ApiResult.Success && sleutelsRes is ApiResult.Success) {
            // A set of member ids with keys, so each check in the filter is a lookup instead of a
            // list scan.
            val metPrivacy = sleutelsRes.value.map { it.memberId }.toSet()
            // Example: members 1, 2 and 3, keys for 1 and 3, and own id 1 give only member 3.
            kandidaten = ledenRes.value.filter { it.id in metPrivacy && it.id != eigenMemberId }
        }
        // Reached on success and failure alike, so the sheet leaves the loading state once both
        // calls return.
        laadt = false
    }

    ModalBottomSheet(
        onDismissRequest = onSluiten,
        shape = SheetShape,
        scrimColor = SheetScrimColor,
    ) {
        Text(
            "Nieuw privégesprek",
            style = MaterialTheme.typography.titleMedium,
            modifier = Modifier.padding(horizontal = 20.dp, vertical = 8.dp),
        )

        when {
            laadt -> Text(
                "Even kijken…",
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                modifier = Modifier.padding(20.dp),
            )
            kandidaten.isEmpty() -> Text(
                "Nog niemand anders heeft privéberichten ingesteld.",
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                modifier = Modifier.padding(20.dp),
            )
            else -> LazyColumn(modifier = Modifier.heightIn(max = 420.dp)) {
                // Compose requires item keys to be unique, so the member list must not contain the
                // same id twice.
                items(kandidaten, key = { it.id }) { lid ->
                    KandidaatRij(
                        naam = lid.name,
                        onClick = { onKies(lid.id) },
                    )
                }
            }
        }
    }
}

/*
 * Detail view of one agenda event, built from the EventDto and member list the caller passes in.
 * It holds no state except whether the delete question is open. Attendees are split by
 * bucketEventAttendees and shown per group, and the current member's own status decides which RSVP
 * chip is selected. Edit, delete and RSVP only call the caller's callbacks, and delete first goes
 * through a local confirmation.
 */
package nl.wellevik.kampvuur.ui.agenda

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.AlertDialog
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
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import nl.wellevik.kampvuur.network.dto.EventAttendeeDto
import nl.wellevik.kampvuur.network.dto.EventDto
import nl.wellevik.kampvuur.network.dto.MemberOut
import nl.wellevik.kampvuur.ui.common.KampvuurChip
import nl.wellevik.kampvuur.ui.common.SubScreenScaffold
import nl.wellevik.kampvuur.ui.theme.LocalKampvuurExtraColors

/**
 * Een afspraak: wanneer, waar, de notitie, wie komt (per toezegging) en je eigen antwoord.
 * Nogmaals op je huidige antwoord tikken trekt het in. Bewerken en verwijderen voor de maker.
 */
@Composable
fun AgendaEventDetailScreen(
    event: EventDto,
    members: List<MemberOut>,
    currentMemberId: Int,
    onBack: () -> Unit,
    onEdit: () -> Unit,
    onDelete: () -> Unit,
    onRsvp: (String?) -> Unit,
) {
    val dimmed = LocalKampvuurExtraColors.current.dimmedText
    // Recomputed on every recomposition from the event and members passed in.
    val buckets = bucketEventAttendees(event, members)
    // mijn is null when the current member has no attendee entry, and then no chip is selected.
    val mijn = event.attendees.firstOrNull { it.memberId == currentMemberId }?.status
    var vraagVerwijderen by remember { mutableStateOf(false) }
    SubScreenScaffold(title = event.title, onBack = onBack) {
        Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            // Edit and delete appear only when the current member created the event.
            if (event.createdByMemberId == currentMemberId) {
                Row {
                    IconButton(onClick = onEdit) { Icon(Icons.Filled.Edit, contentDescription = "Bewerken") }
                    IconButton(onClick = { vraagVerwijderen = true }) { Icon(Icons.Filled.Delete, contentDescription = "Verwijderen") }
                }
            }
            // If the start cannot be parsed, the raw startsAt string is shown instead, and a
            // missing or unparsed end is dropped by listOfNotNull. For example, a parsed start and
            // end give "<date> <time> tot <date> <time>"; with no end, only the start part
            // remains.
            val start = event.startLocalDateTime()
            Text(
                listOfNotNull(
                    start?.let { "${AgendaPillDateFormatter.format(it)} ${AgendaTimeFormatter.format(it)}" } ?: event.startsAt,
                    event.endLocalDateTime()?.let { "tot ${AgendaPillDateFormatter.format(it)} ${AgendaTimeFormatter.format(it)}" },
                ).joinToString(" "),
                fontWeight = FontWeight.SemiBold,
            )
            (event.place?.name ?: event.location)?.let { Text("📍 $it") }
            event.description?.let { Text(it, fontSize = 14.sp) }
            Text("Door ${event.createdByName}", fontSize = 12.sp, color = dimmed)
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // A chip is selected when mijn equals its status. What gets sent is decided by
                // toggleRsvp(mijn, status), and onRsvp accepts null.
                listOf("attending" to "Ik kom", "maybe" to "Misschien", "declined" to "Ik kan niet").forEach { (status, label) ->
                    KampvuurChip(label, mijn == status, { onRsvp(toggleRsvp(mijn, status)) })
                }
            }
            // Groep skips empty lists, so only groups with people get a heading.
            Groep("Komen", buckets.attending)
            Groep("Misschien", buckets.maybe)
            Groep("Kunnen niet", buckets.declined)
            Groep("Nog geen reactie", buckets.notYet)
        }
    }
    // The dialog closes before onDelete runs; cancelling or tapping outside only closes it.
    if (vraagVerwijderen) {
        AlertDialog(
            onDismissRequest = { vraagVerwijderen = false },
            title = { Text("Afspraak verwijderen?") },
            confirmButton = {
                TextButton(onClick = { vraagVerwijderen = false; onDelete() }) {
                    Text("Verwijderen", color = MaterialTheme.colorScheme.error)
                }
            },
            dismissButton = { TextButton(onClick = { vraagVerwijderen = false }) { Text("Annuleren") } },
        )
    }
}

/**
 * The heading shows the count, so three people give "Komen (3)", followed by their names joined
 * with commas.
 */
@Composable
private fun Groep(titel: String, mensen: List<EventAttendeeDto>) {
    if (mensen.isEmpty()) return
    SectionLabel("$titel (${mensen.size})", topPadding = 6.dp)
    Text(mensen.joinToString(", ") { it.memberName }, fontSize = 14.sp)
}

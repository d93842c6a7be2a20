/*
 * Shows one bottom sheet that creates a new event or edits an existing one. Each field is held as
 * text state, seeded from existingEvent or from initialDate. Bewaren checks for a non-blank title
 * and a readable date and start time, and only then runs the confirm action. That action builds
 * offset timestamps in the device time zone, calls onSubmit and slides the sheet away. The poll,
 * cancel and delete buttons call their callbacks and onClose directly.
 */
package nl.wellevik.kampvuur.ui.agenda

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import java.time.LocalDate
import java.time.LocalTime
import java.time.ZoneId
import nl.wellevik.kampvuur.data.plaatsen.PlaatsenApi
import nl.wellevik.kampvuur.network.dto.EventDto
import nl.wellevik.kampvuur.network.dto.EventPlaceIn
import nl.wellevik.kampvuur.network.dto.MemberOut
import nl.wellevik.kampvuur.ui.common.KampvuurChip

/**
 * Afspraak maken of bewerken: titel en start (verplicht; anders gebeurt er niets), einde, notitie,
 * plaats, voorbereiding/LAN, en bij een nieuwe afspraak wie je uitnodigt. "Datums prikken" maakt
 * van de titel een datumprikker; verwijderen kan alleen bij bewerken.
 */
@OptIn(ExperimentalMaterial3Api::class, ExperimentalLayoutApi::class)
@Composable
fun NewEventSheet(
    repository: PlaatsenApi,
    existingEvent: EventDto?,
    members: List<MemberOut>,
    initialDate: LocalDate,
    onClose: () -> Unit,
    onSubmit: (
        title: String,
        startsAt: String,
        endsAt: String?,
        location: String?,
        description: String?,
        inviteMemberIds: List<Int>,
        isLan: Boolean?,
        place: EventPlaceIn?,
    ) -> Unit,
    onDelete: (() -> Unit)?,
    onSetPollDates: (title: String, firstDateIso: String) -> Unit,
) {
    // start and einde are only read as initial values inside the remember blocks below. Because
    // those blocks have no keys, a different existingEvent does not reseed the fields.
    val start = existingEvent?.startLocalDateTime()
    val einde = existingEvent?.endLocalDateTime()
    var title by remember { mutableStateOf(existingEvent?.title.orEmpty()) }
    var datum by remember { mutableStateOf((start?.toLocalDate() ?: initialDate).toString()) }
    // The state holder is kept as an object, not just a delegate, because the confirm action
    // receives it as firstState. A new event starts at 20:00.
    val tijdState = remember { mutableStateOf(start?.toLocalTime()?.let(AgendaTimeFormatter::format) ?: "20:00") }
    var tijd by tijdState
    // An event without an end time starts with an empty field, which later turns into a null
    // endsAt.
    val eindTijdState = remember { mutableStateOf(einde?.toLocalTime()?.let(AgendaTimeFormatter::format).orEmpty()) }
    var eindTijd by eindTijdState
    var note by remember { mutableStateOf(existingEvent?.description.orEmpty()) }
    var locatieTekst by remember { mutableStateOf(existingEvent?.location.orEmpty()) }
    // Starts as null even when editing; it is only filled through EventPlaatsSectie's
    // onPlaatsChanged.
    var place by remember { mutableStateOf<EventPlaceIn?>(null) }
    var lan by remember { mutableStateOf(existingEvent?.isLan ?: false) }
    var uitgenodigd by remember { mutableStateOf(emptySet<Int>()) }

    // This is null while the date text is not in yyyy-mm-dd form. It drives the error state of the
    // date field and the Bewaren check.
    val startDatum = runCatching { LocalDate.parse(datum) }.getOrNull()
    // Joins a date and a time text into an offset timestamp in the device zone, or returns null
    // when the time does not parse. For example, 2025-03-14 with "20:00" in a +01:00 zone gives
    // "2025-03-14T20:00+01:00", and an empty end time gives null.
    fun moment(d: LocalDate, t: String) = runCatching { d.atTime(LocalTime.parse(t)) }.getOrNull()
        ?.atZone(ZoneId.systemDefault())?.toOffsetDateTime()?.toString()

    // The same sheetState is passed to the ModalBottomSheet and to the confirm action, so saving
    // can animate the sheet away before onClose. In the action, an end time earlier than the start
    // time moves the end to the next day: from 22:00 to 01:00 ends the following day. An end time
    // that does not parse keeps the same day, and moment then yields null.
    val sheetState = rememberModalBottomSheetState()
    // Bewaren geeft de tijden door en schuift het blad daarna weg.
    val bewaren = NewEventSheetConfirmAction(
        onConfirm = { van, tot ->
            val dag = LocalDate.parse(datum)
            val totDag = if (runCatching { LocalTime.parse(tot as String) < LocalTime.parse(van as String) }.getOrDefault(false)) dag.plusDays(1) else dag
            onSubmit(title, moment(dag, van as String)!!, moment(totDag, tot as String), locatieTekst, note, uitgenodigd.toList(), lan, place)
        },
        firstState = tijdState,
        secondState = eindTijdState,
        scope = rememberCoroutineScope(),
        sheetState = sheetState,
        onDismiss = onClose,
    )

    // Dismissing by swipe or scrim calls onClose without submitting anything.
    ModalBottomSheet(onDismissRequest = onClose, sheetState = sheetState) {
        Column(
            Modifier.fillMaxWidth().verticalScroll(rememberScrollState()).padding(horizontal = 16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                TextButton(onClick = onClose) { Text("Annuleren") }
                Text(
                    if (existingEvent == null) "Nieuwe afspraak" else "Afspraak bewerken",
                    fontWeight = FontWeight.SemiBold,
                    modifier = Modifier.weight(1f),
                )
                // Bad input is silently ignored: with a blank title, or a date or start time that
                // does not parse, the tap does nothing. The `!!` on the start moment in the
                // confirm action depends on this check running first.
                TextButton(onClick = {
                    if (title.isBlank()) return@TextButton
                    startDatum?.let { moment(it, tijd) } ?: return@TextButton
                    bewaren()
                }) { Text("Bewaren") }
            }
            OutlinedTextField(title, { title = it }, label = { Text("Titel") }, singleLine = true, modifier = Modifier.fillMaxWidth())
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Only the date field shows an error state; unreadable times are caught only by
                // the Bewaren check.
                OutlinedTextField(datum, { datum = it }, label = { Text("Datum (jjjj-mm-dd)") }, singleLine = true, isError = startDatum == null, modifier = Modifier.weight(1.4f))
                OutlinedTextField(tijd, { tijd = it }, label = { Text("Van") }, singleLine = true, modifier = Modifier.weight(1f))
                OutlinedTextField(eindTijd, { eindTijd = it }, label = { Text("Tot") }, singleLine = true, modifier = Modifier.weight(1f))
            }
            if (existingEvent == null) {
                // Hands over the raw date text, readable or not, and closes the sheet without
                // saving an event.
                TextButton(onClick = { onSetPollDates(title, datum); onClose() }) { Text("Datum nog onzeker? Datums prikken") }
            }
            OutlinedTextField(note, { note = it }, label = { Text("Notitie") }, modifier = Modifier.fillMaxWidth())
            // The place picker and the free-text location are separate values, and both are passed
            // to onSubmit.
            EventPlaatsSectie(
                place = place,
                locatieTekst = locatieTekst,
                members = members,
                plaatsenApi = repository,
                onPlaatsChanged = { place = it },
                onLocatieTekstChanged = { locatieTekst = it },
            )
            // The chosen value is always passed as a non-null Boolean, although onSubmit accepts
            // null.
            WhenRow("Voorbereiding / LAN-party") { Switch(checked = lan, onCheckedChange = { lan = it }) }
            // Invitations can only be set when creating an event, and only when there are members
            // to choose from.
            if (existingEvent == null && members.isNotEmpty()) {
                SectionLabel("UITNODIGEN", topPadding = 4.dp)
                FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    members.forEach { m ->
                        KampvuurChip(m.name, m.id in uitgenodigd, {
                            // Tapping a chip toggles that member's id in the set.
                            uitgenodigd = if (m.id in uitgenodigd) uitgenodigd - m.id else uitgenodigd + m.id
                        })
                    }
                }
            }
            // Calls onDelete and then onClose at once, with no confirmation step here.
            if (onDelete != null) {
                TextButton(onClick = { onDelete(); onClose() }) { Text("Verwijderen", color = MaterialTheme.colorScheme.error) }
            }
        }
    }
}

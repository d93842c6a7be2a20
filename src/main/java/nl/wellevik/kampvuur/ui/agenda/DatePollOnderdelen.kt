package nl.wellevik.kampvuur.ui.agenda

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Checkbox
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.TextButton
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import nl.wellevik.kampvuur.network.dto.DatePollOptionDto
import nl.wellevik.kampvuur.ui.common.KampvuurProgressBar
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Place
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SheetState
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchColors
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.foundation.layout.padding
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import nl.wellevik.kampvuur.network.dto.DatePollDto
import nl.wellevik.kampvuur.ui.theme.BackgroundDark
import nl.wellevik.kampvuur.ui.theme.LocalKampvuurExtraColors

/** Schakelaar in agenda-stijl (zelfde kleuren als in het prikker-blad). */
@Composable
fun whenSwitchColors(): SwitchColors = SwitchDefaults.colors(
    checkedThumbColor = BackgroundDark,
    checkedTrackColor = MaterialTheme.colorScheme.primary,
)

@Composable
fun WhenToggle(value: Boolean, onChange: (Boolean) -> Unit) {
    Switch(checked = value, onCheckedChange = onChange, colors = whenSwitchColors())
}

/** Label van de bevestigknop bij omzetten: hoeveel afspraken er komen. */
@Composable
fun ConfirmLabel(selectedOptionIds: Set<Int>) {
    Text(
        text = if (selectedOptionIds.size == 1) "Maak afspraak" else "Maak ${selectedOptionIds.size} afspraken",
        color = if (selectedOptionIds.isEmpty()) Color(0xFF4A3A31) else MaterialTheme.colorScheme.primary,
        fontWeight = FontWeight.Bold,
    )
}

/** Zonder eigen titel krijgt de afspraak de vraag van de prikker. */
@Composable
fun TitlePlaceholder(poll: DatePollDto) {
    Text(poll.question)
}

/** Maandkop boven gegroepeerde datums, bijv. "Maart 2025". */
@Composable
fun groupHeader(label: String) {
    Text(
        text = label,
        modifier = Modifier.padding(top = 8.dp, bottom = 2.dp),
        color = LocalKampvuurExtraColors.current.dimmedText,
        fontSize = 11.sp,
        fontWeight = FontWeight.SemiBold,
    )
}

@Composable
fun optionGroupHeader(label: String) = groupHeader(label)

/** Korte weekdagnaam voor ISO-dag 1 (maandag) t/m 7 (zondag). */
fun weekdayName(iso: Int): String = isoWeekdayShortLabel(iso)

/** Iconen van de agenda-bladen. */
object KampvuurIcons {
    val Place = Icons.Filled.Place
    val Plus = Icons.Filled.Add
}

/** Schuift het blad weg en meldt daarna [onDismiss], ook als de animatie afgebroken wordt. */
@OptIn(ExperimentalMaterial3Api::class)
internal fun closeSheet(scope: CoroutineScope, sheetState: SheetState, onDismiss: () -> Unit) {
    scope.launch { sheetState.hide() }.invokeOnCompletion { onDismiss() }
}

/**
 * Eén datum van een open prikker: tik om aan te geven of je kunt (de huidige stand gaat mee, zodat
 * een tweede tik het weer intrekt), hoeveel er kunnen, en voor de maker de tijd aanpassen.
 */
@Composable
fun DatePollOptionRow(
    option: DatePollOptionDto,
    currentUserId: Int,
    isOwner: Boolean,
    onToggleAvailability: (Boolean) -> Unit,
    onPatchTime: (String, String) -> Unit,
    onToggleJoker: () -> Unit,
) {
    val kan = currentUserId in option.availableMemberIds
    var tijdKiezen by remember { mutableStateOf(false) }
    Row(
        Modifier.fillMaxWidth().clickable { onToggleAvailability(kan) }.padding(vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Checkbox(checked = kan, onCheckedChange = null)
        Column(Modifier.weight(1f)) {
            Text(option.formattedDate(), fontSize = 14.sp)
            option.formattedTimeRange()?.let { Text(it, fontSize = 11.5.sp, color = LocalKampvuurExtraColors.current.dimmedText) }
        }
        Text("${option.availableMemberIds.size}", fontSize = 12.sp, modifier = Modifier.padding(end = 6.dp))
        KampvuurProgressBar(progress = (option.availableMemberIds.size / 9f).coerceAtMost(1f), modifier = Modifier.width(58.dp).height(7.dp))
        if (isOwner) {
            IconButton(onClick = { tijdKiezen = true }) { Icon(Icons.Filled.Edit, contentDescription = "Tijd aanpassen") }
        }
    }
    if (tijdKiezen) {
        var van by remember { mutableStateOf(option.startTime.orEmpty()) }
        var tot by remember { mutableStateOf(option.endTime.orEmpty()) }
        AlertDialog(
            onDismissRequest = { tijdKiezen = false },
            title = { Text(option.formattedDate()) },
            text = {
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    OutlinedTextField(van, { van = it }, label = { Text("Van") }, singleLine = true, modifier = Modifier.weight(1f))
                    OutlinedTextField(tot, { tot = it }, label = { Text("Tot") }, singleLine = true, modifier = Modifier.weight(1f))
                }
            },
            confirmButton = { TextButton(onClick = { tijdKiezen = false; onPatchTime(van, tot) }) { Text("Bewaren") } },
            dismissButton = { TextButton(onClick = { tijdKiezen = false }) { Text("Annuleren") } },
        )
    }
}

/** Acties van de maker op een open prikker: omzetten naar de agenda, sluiten, verwijderen. */
@Composable
fun PollActionsRow(
    poll: DatePollDto,
    currentUserId: Int,
    onClosePoll: () -> Unit,
    onDeletePoll: () -> Unit,
    onTogglePin: () -> Unit,
    onConvertToEvent: () -> Unit,
) {
    if (poll.createdByMemberId != currentUserId) return
    Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
        TextButton(onClick = onConvertToEvent) { Text("Naar agenda") }
        TextButton(onClick = onClosePoll) { Text("Sluiten") }
        TextButton(onClick = onDeletePoll) { Text("Verwijderen", color = MaterialTheme.colorScheme.error) }
    }
}

package nl.wellevik.kampvuur.ui.agenda

import androidx.compose.material.icons.Icons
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

/**
 * Controlled switch: it shows only what the caller passes in [value], and any flip goes to
 * [onChange]. It shares the agenda colours from whenSwitchColors.
 */
@Composable
fun WhenToggle(value: Boolean, onChange: (Boolean) -> Unit) {
    Switch(checked = value, onCheckedChange = onChange, colors = whenSwitchColors())
}

/** Label van de bevestigknop bij omzetten: hoeveel afspraken er komen. */
@Composable
fun ConfirmLabel(selectedOptionIds: Set<Int>) {
    // A single selection gives "Maak afspraak" and any other count gives "Maak N afspraken". An
    // empty selection keeps the count form but uses a fixed muted colour instead of the primary
    // colour.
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

/**
 * Same look as groupHeader, so the option lists and the date lists have identical month headers.
 */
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
    // invokeOnCompletion runs whether hide() finishes, is cancelled or throws. So [onDismiss] is
    // called exactly once for each call, even when the swipe animation is interrupted.
    scope.launch { sheetState.hide() }.invokeOnCompletion { onDismiss() }
}

/*
 * Draws one toggleable pill chip per weekday number 1 to 7 inside a flow row, with the selection
 * held as a set of those numbers in selectedWeekdays. Each tap replaces the set with a new one
 * rather than mutating it, so the state change is observed and the chips recompose.
 */
package nl.wellevik.kampvuur.ui.agenda

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import nl.wellevik.kampvuur.ui.theme.backgroundDark

@OptIn(androidx.compose.foundation.layout.ExperimentalLayoutApi::class)
@Composable
private fun FlowRowScope.CreateDatePollSheetWeekdayChips(
    selectedWeekdays: MutableState<Set<Int>>
) {
    (1..7).forEach { day ->
        val isSelected = selectedWeekdays.value.contains(day)
        val backgroundColor = if (isSelected) {
            MaterialTheme.colorScheme.primary
        } else {
            MaterialTheme.colorScheme.primaryContainer
        }
        Box(
            modifier = Modifier
                .clickable {
                    // isSelected is captured at composition and stays current because each set
                    // change recomposes; e.g. {1, 3} tapped on 3 gives {1}, tapped on 5 gives {1,
                    // 3, 5}.
                    selectedWeekdays.value = if (isSelected) {
                        selectedWeekdays.value - day
                    } else {
                        selectedWeekdays.value + day
                    }
                }
                .background(backgroundColor, RoundedCornerShape(999.dp))
                .padding(horizontal = 12.dp, vertical = 8.dp),
        ) {
            Text(
                text = isoWeekdayShortLabel(day),
                color = if (isSelected) backgroundDark else MaterialTheme.colorScheme.primary,
                fontSize = 12.5.sp,
                fontWeight = FontWeight.SemiBold,
            )
        }
    }
}

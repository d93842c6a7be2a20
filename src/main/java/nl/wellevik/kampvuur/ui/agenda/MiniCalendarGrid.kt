/*
 * Draws a compact month calendar: a header that steps between months, a row of weekday labels, and
 * a fixed six-week grid of tappable days. It holds no state of its own. The shown month and the
 * selected dates come from the caller, and taps are only reported back through onMonthChange and
 * onToggleDate, so the caller must update its state for anything to change. Days from the
 * neighbouring months fill the grid dimmed and can still be toggled.
 */
package nl.wellevik.kampvuur.ui.agenda

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowLeft
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import nl.wellevik.kampvuur.ui.theme.backgroundDark
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.time.format.TextStyle

/**
 * month may be any day of the month to show; only its year and month are used.
 */
@Composable
fun MiniCalendarGrid(
    month: LocalDate,
    selectedDates: Set<LocalDate>,
    onToggleDate: (LocalDate) -> Unit,
    onMonthChange: (LocalDate) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Working from day 1 means plusMonths and minusMonths in the header never have to clamp a day,
    // as they would when stepping from the 31st into a shorter month.
    val first = month.withDayOfMonth(1)
    // Monday-start grid: DayOfWeek.value is 1 (Mon)..7 (Sun)
    val firstDayOffset = first.dayOfWeek.value - 1
    // Example: if the 1st is a Wednesday (value 3), the offset is 2, so the grid starts on the
    // Monday two days earlier, in the previous month.
    val gridStart = first.minusDays(firstDayOffset.toLong())

    Column(modifier = modifier, horizontalAlignment = Alignment.Start) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(bottom = 4.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Reports the first day of the previous month; the grid only moves once the caller
            // passes that date back as month.
            IconButton(onClick = { onMonthChange(first.minusMonths(1)) }) {
                Icon(Icons.AutoMirrored.Filled.KeyboardArrowLeft, contentDescription = "Vorige maand")
            }
            // Only the first character of the formatted label is uppercased; the rest is kept as
            // the formatter returns it.
            Text(
                text = first.format(MonthLabelFormatter).replaceFirstChar { it.uppercase() },
                fontSize = 13.5.sp,
                fontWeight = FontWeight.SemiBold,
            )
            IconButton(onClick = { onMonthChange(first.plusMonths(1)) }) {
                Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, contentDescription = "Volgende maand")
            }
        }

        Row(Modifier.fillMaxWidth()) {
            // DayOfWeek.values() runs Monday to Sunday, which matches the Monday-start offset used
            // for gridStart; each label is cut to its first two characters.
            DayOfWeek.values().forEach { d ->
                Text(
                    text = d.getDisplayName(TextStyle.SHORT, AgendaNL)
                        .take(2)
                        .replaceFirstChar { it.uppercase() },
                    modifier = Modifier.weight(1f),
                    fontSize = 10.5.sp,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    textAlign = TextAlign.Center,
                )
            }
        }

        // Six rows always fit a month. At most 6 leading days plus 31 month days is 37, which is
        // within 42 cells; the remaining cells show days of the next month.
        repeat(6) { week ->
            Row(Modifier.fillMaxWidth()) {
                repeat(7) { col ->
                    val date = gridStart.plusDays((week * 7 + col).toLong())
                    // Comparing only the Month value is enough, because a 42-day span cannot hold
                    // the same month from another year.
                    val inMonth = date.month == first.month
                    // The selected set is checked for every cell, so selected dates from adjacent
                    // months are highlighted here too.
                    val isSelected = date in selectedDates
                    Box(
                        modifier = Modifier
                            .weight(1f)
                            .aspectRatio(1f)
                            .padding(1.dp)
                            .clickable { onToggleDate(date) }
                            .background(
                                color = when {
                                    isSelected -> MaterialTheme.colorScheme.primary
                                    else -> Color.Transparent
                                },
                                shape = CircleShape,
                            ),
                        contentAlignment = Alignment.Center,
                    ) {
                        Text(
                            text = date.dayOfMonth.toString(),
                            fontSize = 12.sp,
                            color = when {
                                // Selection is checked before the out-of-month case, so a selected
                                // neighbouring day gets full contrast on its filled circle instead
                                // of the dimmed colour.
                                isSelected -> backgroundDark
                                !inMonth -> MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.35f)
                                else -> MaterialTheme.colorScheme.onSurface
                            },
                        )
                    }
                }
            }
        }
    }
}

/**
 * A single formatter is shared by all calls; it gives the full month name followed by the year.
 */
private val MonthLabelFormatter = DateTimeFormatter.ofPattern("MMMM yyyy", AgendaNL)

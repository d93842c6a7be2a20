/*
 * Builds the scrollable body of a bottom sheet where a date poll is put together from a question,
 * an optional place, repeating weekday ranges, loose dates tapped in a mini calendar and optional
 * default start and end times. Every editable value lives in a MutableState holder passed in from
 * outside. This class only reads those holders during composition and writes them from click and
 * edit callbacks, so the caller sees each change and recomposes. The caller supplies the combined
 * date set and the confirm flag as plain values. Confirming sends the trimmed, converted values to
 * onConfirm and then closes the sheet through closeSheet.
 */
package nl.wellevik.kampvuur.ui.agenda

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.SheetState
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.sp
import androidx.compose.ui.unit.dp

import java.time.LocalDate
import java.time.LocalTime

import androidx.compose.material3.ExperimentalMaterial3Api
import kotlinx.coroutines.CoroutineScope

import nl.wellevik.kampvuur.network.dto.DatePollDateRangeDto
import nl.wellevik.kampvuur.ui.theme.Fredoka

/**
 * Holds the callbacks and state holders for one sheet. canConfirm and totalDates are plain values
 * fixed when the instance is built, so they change only when a new instance is made. The other
 * inputs are MutableState holders that are read fresh on every composition.
 */
@OptIn(ExperimentalMaterial3Api::class)
internal class CreateDatePollSheetContent(
    private val scope: CoroutineScope,
    private val sheetState: androidx.compose.material3.SheetState,
    private val onDismiss: () -> Unit,
    private val onConfirm: (
        question: String,
        options: List<String>,
        dateRanges: List<DatePollDateRangeDto>,
        startTime: String?,
        endTime: String?,
        location: String?,
    ) -> Unit,
    private val canConfirm: Boolean,
    private val questionState: MutableState<String>,
    private val manualDatesState: MutableState<Set<LocalDate>>,
    private val addedRangesState: MutableState<List<DatePollDateRangeDto>>,
    private val timesEnabledState: MutableState<Boolean>,
    private val defaultStartTimeState: MutableState<LocalTime>,
    private val defaultEndTimeState: MutableState<LocalTime>,
    private val locationState: MutableState<String>,
    private val totalDates: Set<LocalDate>,
    private val selectedWeekdaysState: MutableState<Set<Int>>,
    private val rangeFromState: MutableState<LocalDate?>,
    private val showRangeDatePickerForState: MutableState<nl.wellevik.kampvuur.ui.agenda.RangeBoundary?>,
    private val rangeToState: MutableState<LocalDate?>,
    private val calendarMonthState: MutableState<LocalDate>,
    private val showTimePickerForState: MutableState<nl.wellevik.kampvuur.ui.agenda.TimeBoundary?>,
) {
    /**
     * Draws a fixed header row above a vertically scrolling column. Reading each holder's value
     * here subscribes this composition to it, so any write from a callback below recomposes the
     * sheet with the new value.
     */
    @OptIn(ExperimentalLayoutApi::class)
    @Composable
    operator fun invoke(modalBottomSheetScope: ColumnScope) {
              Column(modifier = Modifier.fillMaxWidth()) {
                  // Header: cancel · title · confirm.
                  Row(
                      modifier =
                          Modifier.fillMaxWidth()
                              .padding(horizontal = 16.dp, vertical = 4.dp),
                      verticalAlignment = Alignment.CenterVertically,
                  ) {
                      // Cancel makes no other writes here. It only hands the scope, sheet state
                      // and dismiss callback to closeSheet.
                      TextButton(onClick = { closeSheet(scope, sheetState, onDismiss) }) {
                          Text("Annuleer")
                      }
                      Text(
                          text = "Nieuwe datumprikker",
                          fontSize = 16.sp,
                          fontFamily = Fredoka,
                          fontWeight = FontWeight.SemiBold,
                          modifier = Modifier.weight(1f),
                          textAlign = TextAlign.Center,
                      )
                      // Enabled only when the caller's canConfirm is true. Loose dates go out as
                      // LocalDate.toString() ISO strings, and added ranges go out as stored,
                      // without rolling them out. Times are formatted only while the switch is on
                      // and are null otherwise. A location of only spaces trims to empty and
                      // becomes null. onConfirm runs with the values at tap time, and the sheet is
                      // closed only after that.
                      TextButton(
                          enabled = canConfirm,
                          onClick = {
                              onConfirm(
                                  questionState.value.trim(),
                                  manualDatesState.value.map { it.toString() },
                                  addedRangesState.value,
                                  if (timesEnabledState.value) defaultStartTimeState.value.format(AgendaTimeFormatter) else null,
                                  if (timesEnabledState.value) defaultEndTimeState.value.format(AgendaTimeFormatter) else null,
                                  locationState.value.trim().ifBlank { null },
                              )
                              closeSheet(scope, sheetState, onDismiss)
                          },
                      ) {
                          Text("Aanmaken", fontWeight = FontWeight.SemiBold)
                      }
                  }

                  // Only this inner column scrolls, so cancel and confirm stay reachable however
                  // long the form grows.
                  Column(
                      modifier =
                          Modifier.verticalScroll(rememberScrollState())
                              .padding(horizontal = 20.dp, vertical = 8.dp)
                  ) {
                      // --- Core --- (question + location)
                      SectionLabel(text = "VRAAG")
                      // Stores every keystroke untrimmed. Trimming happens only when confirming,
                      // so the field shows exactly what was typed.
                      OutlinedTextField(
                          value = questionState.value,
                          onValueChange = { questionState.value = it },
                          modifier = Modifier.fillMaxWidth(),
                          singleLine = true,
                          textStyle =
                              TextStyle(
                                  fontSize = 18.sp,
                                  fontWeight = FontWeight.SemiBold,
                                  fontFamily = Fredoka,
                              ),
                          placeholder = { Text("Vraag") },
                      )
                      SectionLabel(text = "PLAATS", 20.dp)
                      OutlinedTextField(
                          value = locationState.value,
                          onValueChange = { locationState.value = it },
                          modifier = Modifier.fillMaxWidth(),
                          singleLine = true,
                          leadingIcon = { Icon(KampvuurIcons.Place, contentDescription = null) },
                          placeholder = { Text("Waar? (optioneel)") },
                      )

                      // --- Weekdays + period -> roll-out -> add a repeating rule ---
                      SectionLabel(text = "WEEKDAGEN + EEN BEREIK", 20.dp)
                      // Each chip toggles its number in the weekday set. Because `on` is captured
                      // during composition, a tap removes the day if it was shown selected and
                      // adds it otherwise.
                      FlowRow(
                          horizontalArrangement = Arrangement.spacedBy(6.dp),
                      ) {
                          (1..7).forEach { dow -> // 1 = Monday .. 7 = Sunday
                              val on = dow in selectedWeekdaysState.value
                              FilterChip(
                                  selected = on,
                                  onClick = {
                                      selectedWeekdaysState.value =
                                          if (on) selectedWeekdaysState.value - dow
                                          else selectedWeekdaysState.value + dow
                                  },
                                  label = { Text(weekdayName(dow)) },
                              )
                          }
                      }
                      Row(
                          modifier = Modifier.fillMaxWidth().padding(top = 8.dp),
                          horizontalArrangement = Arrangement.spacedBy(8.dp),
                          verticalAlignment = Alignment.Top,
                      ) {
                          // The pill counts as selected while no start date is chosen. A tap only
                          // records FROM as the boundary being edited; nothing in this class opens
                          // a picker itself.
                          PillButton(
                              text =
                                  rangeFromState.value?.format(AgendaPillDateFormatter) ?: "van",
                              selected = rangeFromState.value == null,
                              modifier = Modifier.weight(1f),
                              onClick = { showRangeDatePickerForState.value = RangeBoundary.FROM },
                          )
                          // Mirrors the start pill for the end date and records TO as the boundary
                          // being edited.
                          PillButton(
                              text =
                                  rangeToState.value?.format(AgendaPillDateFormatter) ?: "tot",
                              selected = rangeToState.value == null,
                              modifier = Modifier.weight(1f),
                              onClick = { showRangeDatePickerForState.value = RangeBoundary.TO },
                          )
                      }
                      // Local snapshots so the preview count and the add button below work from
                      // the same pair of bounds in this composition.
                      val rangeFrom = rangeFromState.value
                      val rangeTo = rangeToState.value
                      // The preview is the number of entries rollOut() yields for a range built
                      // from the current weekdays and bounds. It is null while no weekday is
                      // chosen or either bound is missing. Weekdays are sorted so the built range
                      // does not depend on set iteration order.
                      val rangePreview =
                          if (
                              selectedWeekdaysState.value.isNotEmpty() && rangeFrom != null && rangeTo != null
                          ) {
                              DatePollDateRangeDto(
                                      weekdays = selectedWeekdaysState.value.sorted(),
                                      fromDate = rangeFrom.toString(),
                                      toDate = rangeTo.toString(),
                                  )
                                  .rollOut()
                                  .size
                          } else {
                              null
                          }
                      Row(
                          modifier = Modifier.fillMaxWidth().padding(top = 8.dp),
                          verticalAlignment = Alignment.CenterVertically,
                          horizontalArrangement = Arrangement.SpaceBetween,
                      ) {
                          // Shows the weekday summary with the preview count, or a prompt while
                          // the preview is null. A count of 0 is still shown as "0 datums".
                          Text(
                              text =
                                  if (rangePreview != null)
                                      "${weekdaySummary(selectedWeekdaysState.value)}: $rangePreview datums"
                                  else "Kies dagen en een bereik",
                              fontSize = 11.5.sp,
                              color = MaterialTheme.colorScheme.onSurfaceVariant,
                          )
                          // Needs a preview above 0. A non-null preview means both snapshots were
                          // non-null in this composition, which is what the !! here rely on. The
                          // new range is appended without a duplicate check, so adding the same
                          // rule twice lists it twice. Afterwards the weekdays and both bounds are
                          // cleared, which turns the preview back to null and disables the button
                          // again.
                          TextButton(
                              enabled = rangePreview != null && rangePreview > 0,
                              onClick = {
                                  val range =
                                      DatePollDateRangeDto(
                                          weekdays = selectedWeekdaysState.value.sorted(),
                                          fromDate = rangeFrom!!.toString(),
                                          toDate = rangeTo!!.toString(),
                                      )
                                  addedRangesState.value = addedRangesState.value + range
                                  // Reset the period for the next range.
                                  selectedWeekdaysState.value = emptySet()
                                  rangeFromState.value = null
                                  rangeToState.value = null
                              },
                          ) {
                              Icon(KampvuurIcons.Plus, contentDescription = null)
                              Spacer(Modifier.width(4.dp))
                              Text("Voeg bereik toe")
                          }
                      }
                      // Added ranges (each removable).
                      addedRangesState.value.forEachIndexed { index, range ->
                          Row(
                              modifier =
                                  Modifier.fillMaxWidth()
                                      .padding(top = 6.dp)
                                      .background(
                                          MaterialTheme.colorScheme.primaryContainer,
                                          RoundedCornerShape(10.dp),
                                      )
                                      .padding(horizontal = 10.dp, vertical = 8.dp),
                              verticalAlignment = Alignment.CenterVertically,
                          ) {
                              // Each row shows a range's weekday summary, bounds and rolled-out
                              // count. The count is recomputed from the stored range on every
                              // composition rather than kept.
                              Text(
                                  text =
                                      "${weekdaySummary(range.weekdays.toSet())} · " +
                                          "${range.fromDate} – ${range.toDate} " +
                                          "(${range.rollOut().size})",
                                  modifier = Modifier.weight(1f),
                                  fontSize = 12.sp,
                                  color = MaterialTheme.colorScheme.primary,
                              )
                              Icon(
                                  Icons.Filled.Close,
                                  contentDescription = "Verwijder deze reeks",
                                  modifier =
                                      Modifier.clickable {
                                              // Removal copies the list and drops the entry at the
                                              // index from this composition's iteration. Assigning
                                              // a new list object is what makes the state holder
                                              // register the change.
                                              addedRangesState.value =
                                                  addedRangesState.value.toMutableList().apply {
                                                      removeAt(index)
                                                  }
                                          }
                                          .padding(4.dp),
                                  tint = MaterialTheme.colorScheme.primary,
                              )
                          }
                      }

                      // --- Manual date clicking, always on ---
                      SectionLabel(text = "DAGEN AANKLIKKEN", 20.dp)
                      // Tapping a day adds it to the loose-date set or removes it. The shown month
                      // is kept in its own holder, so paging survives recomposition.
                      MiniCalendarGrid(
                          month = calendarMonthState.value,
                          selectedDates = manualDatesState.value,
                          onToggleDate = { date ->
                              manualDatesState.value =
                                  if (date in manualDatesState.value) manualDatesState.value - date
                                  else manualDatesState.value + date
                          },
                          onMonthChange = { calendarMonthState.value = it },
                          modifier = Modifier.fillMaxWidth(),
                      )
                      // Hidden while no loose date is picked. The wording switches between
                      // singular and plural at exactly 1.
                      if (manualDatesState.value.isNotEmpty()) {
                          Text(
                              "${manualDatesState.value.size} losse ${if (manualDatesState.value.size == 1) "datum" else "datums"} gekozen",
                              modifier = Modifier.padding(top = 6.dp),
                              fontSize = 11.5.sp,
                              color = MaterialTheme.colorScheme.onSurfaceVariant,
                          )
                      }

                      // --- Running total ---
                      Row(
                          modifier = Modifier.fillMaxWidth().padding(top = 14.dp),
                          horizontalArrangement = Arrangement.SpaceBetween,
                          verticalAlignment = Alignment.Top,
                      ) {
                          Text(
                              text = "Totaal",
                              fontSize = 13.sp,
                              fontWeight = FontWeight.SemiBold,
                          )
                          // The total comes from the caller's combined set, not from counting
                          // here. It is tinted with the primary colour only for 2 to 365 dates,
                          // and with the error colour otherwise, including 0.
                          val totalCount = totalDates.size
                          Text(
                              text = "$totalCount ${if (totalCount == 1) "datum" else "datums"}",
                              fontSize = 13.sp,
                              fontWeight = FontWeight.SemiBold,
                              color =
                                  if (totalCount in 2..365)
                                      MaterialTheme.colorScheme.primary
                                  else MaterialTheme.colorScheme.error,
                          )
                      }
                      // The explanation appears only for a non-empty total outside 2..365; for
                      // example 1 or 366 dates show it. An empty total keeps the error tint
                      // without this message.
                      if (totalDates.isNotEmpty() && (totalDates.size < 2 || totalDates.size >= 366))
                          Text(
                              "Een prikker heeft 2 tot 365 datums nodig.",
                              fontSize = 11.sp,
                              color = MaterialTheme.colorScheme.error,
                          )

                      // --- Time ---
                      SectionLabel(text = "TIJD", 20.dp)
                      // The switch only flips the flag. The stored default times are kept while it
                      // is off and are simply not sent.
                      WhenRow(
                          label = "Tijd toevoegen",
                          content = {
                              Switch(
                                  checked = timesEnabledState.value,
                                  onCheckedChange = { timesEnabledState.value = it },
                                  colors = whenSwitchColors(),
                              )
                          },
                      )
                      // A tap on either pill only records START or END as the time being edited,
                      // the same way the date pills work.
                      if (timesEnabledState.value) {
                          WhenRow(
                              label = "Van — tot",
                              content = {
                                  PillButton(
                                      text = defaultStartTimeState.value.format(AgendaTimeFormatter),
                                      selected = false,
                                      onClick = { showTimePickerForState.value = TimeBoundary.START },
                                  )
                                  Text("—", color = MaterialTheme.colorScheme.onSurfaceVariant)
                                  PillButton(
                                      text = defaultEndTimeState.value.format(AgendaTimeFormatter),
                                      selected = false,
                                      onClick = { showTimePickerForState.value = TimeBoundary.END },
                                  )
                              },
                          )
                          // Tells the user the times apply to every date in the poll. It is shown
                          // only while times are switched on.
                          Text(
                              "Geldt voor alle datums; per datum kun je dit na het aanmaken nog aanpassen.",
                              fontSize = 11.sp,
                              color = MaterialTheme.colorScheme.onSurfaceVariant,
                          )
                      }

                      // Bottom padding so the last control can scroll clear of the sheet's lower
                      // edge.
                      Spacer(Modifier.height(24.dp))
                  }
              }
    }
}

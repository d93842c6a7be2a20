/*
 * Stores the inputs of optionsListContent so that the options list can be built later from a
 * LazyListScope through a one-argument function. invoke passes every stored field by name and the
 * received scope last. The start, end and target time states are passed as the MutableState
 * objects themselves, not as their current values. As a result, the list content reads and writes
 * the same state the caller holds, and a time picked inside the list is visible to the caller.
 */
package nl.wellevik.kampvuur.ui.agenda

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.Composable

import nl.wellevik.kampvuur.network.dto.DatePollOptionDto

class PrikkersViewLazyListLambda(
    private val options: List<DatePollOptionDto>,
    private val members: List<CampMember>,
    private val currentMemberId: Int?,
    private val mode: Int,
    private val itemContent: @Composable ((LazyItemScope) -> Unit),
    private val onToggle: (DatePollOptionDto) -> Unit,
    private val onEditTime: (DatePollOptionDto) -> Unit,
    private val optionRow: ((DatePollOptionDto, List<CampMember>, Int, PrikkersViewMode) -> Unit),
    private val startTime: androidx.compose.runtime.MutableState<java.time.LocalTime>,
    private val showTimePickerFor: androidx.compose.runtime.MutableState<OptionTimeTarget?>,
    private val endTime: androidx.compose.runtime.MutableState<java.time.LocalTime?>,
    private val selectedTarget: androidx.compose.runtime.MutableState<OptionTimeTarget>,
) : Function1<LazyListScope, Unit> {
  override fun invoke(scope: LazyListScope): Unit = optionsListContent(options = options, members = members,
      currentMemberId = currentMemberId, mode = mode, itemContent = itemContent, onToggle = onToggle,
      onEditTime = onEditTime, optionRow = optionRow, startTime = startTime, showTimePickerFor =
      showTimePickerFor, endTime = endTime, selectedTarget = selectedTarget, scope)
}

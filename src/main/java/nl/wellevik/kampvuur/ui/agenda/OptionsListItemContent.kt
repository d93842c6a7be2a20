/*
 * Renders one lazy-list row for a date-poll option. Given an index, it takes the option from items
 * and draws it with OptionRow, passing on the member id, the read-only and time-editing flags, and
 * both callbacks unchanged. The index must lie within items.
 */
package nl.wellevik.kampvuur.ui.agenda

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import nl.wellevik.kampvuur.network.dto.DatePollOptionDto

class OptionsListItemContent(
    private val items: List<DatePollOptionDto>,
    private val currentMemberId: Int,
    private val readOnly: Boolean,
    private val canEditTimes: Boolean,
    private val onToggle: (DatePollOptionDto, Boolean) -> Unit,
    private val onEditTime: (DatePollOptionDto) -> Unit,
) {
  @Composable
  public operator fun invoke(
    scope: LazyItemScope,
    index: Int,
  ) {
    val option = items[index]
            OptionRow(
                option = option,
                currentMemberId = currentMemberId,
                readOnly = readOnly,
                canEditTimes = canEditTimes,
                onToggle = onToggle,
                onEditTime = onEditTime,
            )
        }
}

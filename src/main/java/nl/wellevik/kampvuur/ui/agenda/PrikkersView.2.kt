package nl.wellevik.kampvuur.ui.agenda

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import nl.wellevik.kampvuur.network.dto.DatePollDto
import nl.wellevik.kampvuur.network.dto.DatePollOptionDto

private fun <T> MutableState<T>.readFlag(): T = value

private fun <T> MutableState<T>.writeFlag(value: T) {
    this.value = value
}

// Unchecks the first option the member is not listed as available for.
private fun deselectFirstOptionFor(
    dto: DatePollDto,
    onOptionSelectedChange: (optionId: Int, checked: Boolean) -> Unit,
    memberId: Int,
) {
    // Options are checked in list order; if the member is listed as available for every option,
    // nothing is unchecked.
    val optionId =
        dto.options.firstOrNull { memberId !in it.availableMemberIds }?.id
    if (optionId != null) onOptionSelectedChange(optionId, false)
}

private fun MutableState<Boolean>.dismissAndRun(onDone: () -> Unit) {
    // The flag is cleared before the callback runs, so the menu is already marked closed whatever
    // the callback does.
    writeFlag(false)
    onDone()
}

// Passes the option's id on with the two given values, then clears the selected option.
private fun MutableState<DatePollOptionDto?>.submitAndClear(
    option: DatePollOptionDto,
    onSubmit: (optionId: Int, first: String?, second: String?) -> Unit,
    first: String?,
    second: String?,
) {
    onSubmit(option.id, first, second)
    // The selection is cleared only after the submit callback returns; if it throws, the option
    // stays selected.
    value = null
}

@Composable
private fun OwnerMenu(
    expanded: Boolean,
    onDismissRequest: () -> Unit,
    onConvertToEvent: () -> Unit,
    onClose: () -> Unit,
    onDelete: () -> Unit,
) {
    DropdownMenu(expanded = expanded, onDismissRequest = onDismissRequest) {
        DropdownMenuItem(text = { Text("Omzetten naar evenement") }, onClick = onConvertToEvent)
        DropdownMenuItem(text = { Text("Afsluiten") }, onClick = onClose)
        DropdownMenuItem(text = { Text("Verwijderen") }, onClick = onDelete)
    }
}

@Composable
private fun OptionsList(
    options: List<DatePollOptionDto>,
    selectedMemberId: Int,
    anyMemberSelected: Boolean,
    hasExpandedOption: Boolean,
    onOptionSelectedChange: (optionId: Int, checked: Boolean) -> Unit,
    onOptionClick: (DatePollOptionDto) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Up to 8 options are laid out eagerly in a Column; longer lists switch to a height-capped
    // LazyColumn grouped by month.
    if (options.size <= 8) {
        Column(modifier = modifier) {
            options.forEach { option ->
                OptionRow(
                    option = option,
                    selectedMemberId = selectedMemberId,
                    anyMemberSelected = anyMemberSelected,
                    hasExpandedOption = hasExpandedOption,
                    onOptionSelectedChange = onOptionSelectedChange,
                    onOptionClick = onOptionClick,
                )
            }
        }
    } else {
        // Grouping is only recomputed when the options list changes, so recomposition for
        // selection or expansion does not regroup the list.
        val groups = remember(options) { groupDatePollOptionsByMonth(options) }
        // The height cap gives the lazy list a bounded size, so it can sit inside a parent that
        // measures its children without limits.
        LazyColumn(modifier = modifier.heightIn(max = datePollLongListMaxHeight)) {
            groups.forEach { (header, groupOptions) ->
                item(key = "header-$header") { optionGroupHeader(header) }
                items(groupOptions, key = { it.id }) { option ->
                    OptionRow(
                        option = option,
                        selectedMemberId = selectedMemberId,
                        anyMemberSelected = anyMemberSelected,
                        hasExpandedOption = hasExpandedOption,
                        onOptionSelectedChange = onOptionSelectedChange,
                        onOptionClick = onOptionClick,
                    )
                }
            }
        }
    }
}

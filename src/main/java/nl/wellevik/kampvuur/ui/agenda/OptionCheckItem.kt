package nl.wellevik.kampvuur.ui.agenda

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import nl.wellevik.kampvuur.network.dto.DatePollOptionDto

// One checkable row per option; a row is checked when its id is in selectedOptionIds.
internal fun LazyListScope.optionCheckItems(
    items: List<DatePollOptionDto>,
    selectedOptionIds: Set<String>,
    onToggle: (String) -> Unit
) {
    // No key is passed, so rows are identified by position; reordering the list reattaches row
    // state to different options.
    items(items) { dto ->
        OptionCheckRow(dto, selectedOptionIds.contains(dto.id), onToggle)
    }
}

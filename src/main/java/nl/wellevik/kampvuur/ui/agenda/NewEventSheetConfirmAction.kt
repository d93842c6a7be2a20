/*
 * Wraps a sheet's confirm step as a callable that passes two states' values to onConfirm and then
 * closes the sheet.
 */
package nl.wellevik.kampvuur.ui.agenda

import androidx.compose.material3.SheetState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

class NewEventSheetConfirmAction(
  private val onConfirm: (Any?, Any?) -> Any?,
  private val firstState: MutableState<*>,
  private val secondState: MutableState<*>,
  private val scope: CoroutineScope,
  private val sheetState: SheetState,
  private val onDismiss: () -> Unit,
) : () -> Any? {
    override fun invoke(): Any? {
        // Both values are read when invoked, not at construction, so the latest edits reach
        // onConfirm; its result is dropped.
        onConfirm(firstState.value, secondState.value)
        closeSheet(scope, sheetState, onDismiss)
        return Unit
    }
}

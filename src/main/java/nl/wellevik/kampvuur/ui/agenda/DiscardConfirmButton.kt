/*
 * Supplies the confirming button of a discard prompt, whose click first sets the caller's
 * showDiscardConfirm flag to false and then calls closeSheet with the given scope, sheet state and
 * dismiss callback.
 */
package nl.wellevik.kampvuur.ui.agenda

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.SheetState
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import kotlinx.coroutines.CoroutineScope

/**
 * The caller provides the button text through label, which is passed unchanged as the TextButton
 * content, so the flag is already false when closeSheet runs.
 */
@Composable
private fun discardConfirmButton(
  scope: CoroutineScope,
  sheetState: SheetState,
  onDismiss: (() -> Unit),
  showDiscardConfirm: MutableState<Boolean>,
  label: @Composable (RowScope.() -> Unit),
): @Composable (() -> Unit) = {
    var showDiscardConfirmValue by showDiscardConfirm
    TextButton(
        onClick = {
            showDiscardConfirmValue = false
            closeSheet(scope, sheetState, onDismiss)
        },
        content = label,
    )
}

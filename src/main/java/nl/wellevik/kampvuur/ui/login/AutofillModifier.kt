package nl.wellevik.kampvuur.ui.login

import androidx.compose.runtime.remember
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.autofill.AutofillNode
import androidx.compose.ui.autofill.AutofillType
import androidx.compose.ui.composed
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.layout.boundsInWindow
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalAutofill
import androidx.compose.ui.platform.LocalAutofillTree

/**
 * Registreert een `AutofillNode` voor dit veld en vraagt autofill aan zodra het veld focus krijgt.
 */
@OptIn(ExperimentalComposeUiApi::class)
internal fun Modifier.kampvuurAutofill(type: AutofillType, onFill: (String) -> Unit): Modifier =
    composed {
        // Null when the platform offers no autofill service; focus changes then do nothing.
        val autofill = LocalAutofill.current
        // Remembered, so a recomposition (every keystroke) adds no new node.
        val autofillNode = remember(type, onFill) {
            AutofillNode(
                autofillTypes = listOf(type),
                onFill = onFill,
            )
        }
        // Adding the node to the tree lets the autofill service find this field and deliver values
        // through onFill; the same node again changes nothing.
        LocalAutofillTree.current += autofillNode

        // The node's bounding box is updated on every layout pass, so it tracks the field's
        // current position in the window.
        this
            .onGloballyPositioned { coordinates ->
                autofillNode.boundingBox = coordinates.boundsInWindow()
            }
            .onFocusChanged { focusState ->
                autofill?.run {
                    // Gaining focus asks for suggestions, and losing focus cancels the pending
                    // request for this node.
                    if (focusState.isFocused) {
                        requestAutofillForNode(autofillNode)
                    } else {
                        cancelAutofillForNode(autofillNode)
                    }
                }
            }
    }

/*
 * Callback that opens the action menu for one message by storing that message in shared Compose
 * state.
 */
package nl.wellevik.kampvuur.ui.channels

import androidx.compose.runtime.MutableState
import nl.wellevik.kampvuur.network.dto.ChatMessageDto

internal class OpenActionMenuAction(
    private val message: ChatMessageDto,
    private val actionMenuFor: MutableState<ChatMessageDto?>,
) : () -> Unit {
    override fun invoke() {
        // Writing to the MutableState recomposes whatever reads actionMenuFor.
        actionMenuFor.value = message
    }
}

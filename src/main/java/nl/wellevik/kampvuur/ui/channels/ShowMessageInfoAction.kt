/*
 * Holds one message and writes it into shared dialog state when invoked.
 */
package nl.wellevik.kampvuur.ui.channels

import androidx.compose.runtime.MutableState
import nl.wellevik.kampvuur.network.dto.ChatMessageDto

// Opens the message info dialog for `message`.
internal class ShowMessageInfoAction(
    private val message: ChatMessageDto,
    private val infoDialogFor: MutableState<ChatMessageDto?>,
) : () -> Unit {
    override fun invoke() {
        // A non-null value here names the message whose info dialog is wanted.
        infoDialogFor.value = message
    }
}

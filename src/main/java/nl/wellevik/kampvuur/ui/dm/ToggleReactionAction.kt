/*
 * Performs one reaction toggle: when no own reaction is given, it sets emoji on the message;
 * otherwise it removes that reaction by its clientReactieId. On success the view model patches
 * only that message in place.
 */
package nl.wellevik.kampvuur.ui.dm

import nl.wellevik.kampvuur.data.dm.DmDecryptedMessage
import nl.wellevik.kampvuur.data.dm.DmDecryptedReaction
import nl.wellevik.kampvuur.data.util.ApiResult

private class ToggleReactionAction(
    private val mine: DmDecryptedReaction?,
    private val viewModel: DmConversationViewModel,
    private val message: DmDecryptedMessage.Readable,
    private val emoji: String,
) {
    suspend operator fun invoke() {
        val result = if (mine == null) {
            viewModel.dmRepository.setReaction(
                viewModel.myMemberId,
                viewModel.otherMemberId,
                message.raw,
                emoji,
            )
        } else {
            viewModel.dmRepository.removeReaction(message.raw.id, mine.clientReactieId)
        }
        // On failure nothing changes, and the message keeps its previous reactions.
        if (result is ApiResult.Success) {
            viewModel.applyUpdatedMessage(result.value)
        }
    }
}

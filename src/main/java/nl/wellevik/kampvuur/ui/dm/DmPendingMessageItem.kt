package nl.wellevik.kampvuur.ui.dm

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import nl.wellevik.kampvuur.ui.chat.GROUP_SPACING_BETWEEN

// List item content for a pending direct message in the conversation list.
class DmPendingMessageItem(
    private val items: List<DmPendingMessage>,
    private val viewModel: DmConversationViewModel,
) {
  /**
   * Invoked per index by a lazy list; index must be within items, since items[index] throws
   * otherwise.
   */
  @Composable
  operator fun invoke(
    scope: LazyItemScope,
    index: Int,
  ): kotlin.Unit {
    val msg = items[index]
    // Retry and cancel both key on clientMessageId, so each pending message must carry a unique clientMessageId.
    DmPendingBubble(msg =
        msg,
        onRetry = { viewModel.retryPendingMessage(msg.clientMessageId) },
        onCancel = { viewModel.cancelPendingMessage(msg.clientMessageId) },
        modifier = Modifier.padding(top = GROUP_SPACING_BETWEEN))
  }
}

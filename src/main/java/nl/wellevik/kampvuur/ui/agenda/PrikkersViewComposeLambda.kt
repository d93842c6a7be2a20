/*
 * Stores every argument of PrikkersViewContent so that the call can be made later as a plain
 * (Composer, Int) function. invoke passes on all stored values unchanged, then adds the composer
 * it receives and the force value as the last two arguments. Any change to PrikkersViewContent's
 * parameter list must be made in both the fields and this call.
 */
package nl.wellevik.kampvuur.ui.agenda

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier

import nl.wellevik.kampvuur.network.dto.DatePollOptionDto

class PrikkersViewComposeLambda(
    private val items: List<DatePollOptionDto>,
    private val mode: Int,
    private val draft: PollDraft,
    private val onDismiss: () -> Unit,
    private val currentMemberId: Int?,
    private val onConfirm: () -> Unit,
    private val labelContent: ((String,Modifier,PrikkersViewMode) -> Unit),
    private val sectionContent: ((LazyListScope,List<DatePollOptionDto>,Int,PrikkersViewMode,
        Function1<DatePollOptionDto, Unit>,Function1<DatePollOptionDto, Unit>) -> Unit),
    private val onTitleChange: (String) -> Unit,
    private val onDescriptionChange: (String) -> Unit,
    private val actionRow: ((() -> Unit,String,() -> Unit,String) -> Unit),
    private val footerContent: ((PrikkersViewMode,List<DatePollOptionDto>?,PollDraft?,Int,Function1<Int, Unit>,() -> Unit,String,String,() -> Unit,() -> Unit) -> Unit),
    private val modifier: Modifier,
    private val changed: Int,
    private val changed1: Int,
    private val changed2: Int,
) : Function2<Composer, Int, Unit> {
  /**
   * The changed, changed1 and changed2 fields are passed through under the same names, and their
   * meaning is defined by PrikkersViewContent.
   */
  override fun invoke(composer: Composer, force: Int): Unit = PrikkersViewContent(items = items, mode = mode,
      draft = draft, onDismiss = onDismiss, currentMemberId = currentMemberId, onConfirm = onConfirm,
      labelContent = labelContent, sectionContent = sectionContent, onTitleChange = onTitleChange,
      onDescriptionChange = onDescriptionChange, actionRow = actionRow, footerContent = footerContent,
      modifier = modifier, changed = changed, changed1 = changed1, changed2 = changed2, composer, force)
}

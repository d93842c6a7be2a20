/*
 * Writes its fixed index into toonViewerVanaf when called; for example, index 2 sets the state to
 * 2.
 */
package nl.wellevik.kampvuur.ui.albums

import androidx.compose.runtime.MutableState

internal class ViewerVanafAction(
    private val index: Int,
    private val toonViewerVanaf: MutableState<Int?>,
) : Function0<Unit> {
  override fun invoke() {
    toonViewerVanaf.value = index
  }
}

/*
 * Clears the view's keep-screen-on flag when the effect is disposed, so the screen can turn off
 * again.
 */
package nl.wellevik.kampvuur.ui.lan

import android.view.View
import androidx.compose.runtime.DisposableEffectResult

private class KeepScreenOnDisposable(
    private val view: View,
) : DisposableEffectResult {
    override fun dispose() {
        view.keepScreenOn = false
    }
}

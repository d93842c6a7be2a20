/*
 * Runs as a suspend block that receives a CoroutineScope and does not use it.
 */
package nl.wellevik.kampvuur.ui.channels

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

// Clears the pending join request flag once connected here.
private class ResetJustRequestedJoinAction(
    private val connectedHere: Boolean,
    private val justRequestedJoin: MutableState<Boolean>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // connectedHere is fixed when the object is built, so a changed connection needs a new
        // instance. The flag is written only while it is still true.
        if (!connectedHere || !justRequestedJoin.value) return
        justRequestedJoin.value = false
    }
}

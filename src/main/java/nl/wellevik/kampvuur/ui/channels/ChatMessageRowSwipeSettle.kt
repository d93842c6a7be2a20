/*
 * Ends a chat row swipe: a drag at or past the threshold in either direction fires one callback,
 * then the offset animates back to zero.
 */
package nl.wellevik.kampvuur.ui.channels

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D

internal suspend fun settleChatMessageRowSwipe(
    dragged: Float,
    threshold: Float,
    onSwipeReply: () -> Unit,
    onSwipeInfo: () -> Unit,
    offsetX: Animatable<Float, AnimationVector1D>,
) {
    // With threshold 100, dragged 120 calls onSwipeReply, -130 calls onSwipeInfo, and 50 calls
    // neither; any callback runs before the return animation starts.
    when {
        dragged >= threshold -> onSwipeReply()
        dragged <= -threshold -> onSwipeInfo()
    }
    offsetX.animateTo(0f)
}

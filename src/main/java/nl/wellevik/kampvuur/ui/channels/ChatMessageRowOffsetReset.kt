/*
 * Animates a chat row's horizontal offset back to zero, suspending until the animation ends or is
 * cancelled.
 */
package nl.wellevik.kampvuur.ui.channels

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D

internal suspend fun resetChatMessageRowOffset(offsetX: Animatable<Float, AnimationVector1D>) {
    offsetX.animateTo(0f)
}

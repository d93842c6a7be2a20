/*
 * Moves a row offset Animatable to the given value at once, with no animation, stopping any
 * animation already running on it.
 */
package nl.wellevik.kampvuur.ui.channels

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D

internal suspend fun snapChatMessageRowOffset(offsetX: Animatable<Float, AnimationVector1D>, value: Float) {
    offsetX.snapTo(value)
}

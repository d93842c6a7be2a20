/*
 * Forwards each Boolean mic key pressed value straight to the voice connection controller.
 */
package nl.wellevik.kampvuur.ui.channels

import nl.wellevik.kampvuur.data.voice.VoiceConnectionController

private class SetMicKeyPressedAction(private val controller: VoiceConnectionController) : (Boolean) -> Unit {
    override fun invoke(v: Boolean) = controller.setMicKeyPressed(v)
}

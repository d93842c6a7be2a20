/*
 * Forwards each Boolean push-to-talk mode value straight to the voice connection controller.
 */
package nl.wellevik.kampvuur.ui.channels

import nl.wellevik.kampvuur.data.voice.VoiceConnectionController

private class SetPushToTalkModeAction(private val controller: VoiceConnectionController) : (Boolean) -> Unit {
    override fun invoke(v: Boolean) = controller.setPushToTalkMode(v)
}

/*
 * Captures the title, flags, count, callbacks and the changed and changed1 integers of a channel
 * top bar call. Invoking it with a composer and an integer passes them all to
 * restartChannelTopBar.
 */
package nl.wellevik.kampvuur.ui.channels

import androidx.compose.runtime.Composer

class ChannelTopBarRestartLambda(
    val title: String,
    val subtitle: String?,
    val iconUrl: String,
    val isMuted: Boolean,
    val memberCount: Int,
    val isVoiceChannel: Boolean,
    val isInVoice: Boolean,
    val isSearching: Boolean,
    val canManage: Boolean,
    val onBack: () -> Unit,
    val onSearch: (() -> Unit)?,
    val onMembers: (() -> Unit)?,
    val onMute: (() -> Unit)?,
    val onSettings: (() -> Unit)?,
    val changed: Int,
    val changed1: Int
) : (Any?, Any?) -> Any {
  public override fun invoke(composer: Any?, force: Any?): Any {
    // The casts throw ClassCastException unless the arguments are a Composer and an Int; nullable
    // callbacks are passed on as null.
    return restartChannelTopBar(title, subtitle, iconUrl, isMuted, memberCount, isVoiceChannel, isInVoice, isSearching, canManage, onBack, onSearch, onMembers, onMute, onSettings, changed, changed1, composer as Composer, force as Int)
  }
}

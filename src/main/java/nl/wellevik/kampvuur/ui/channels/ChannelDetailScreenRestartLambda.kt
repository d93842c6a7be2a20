/*
 * Captures every input of a channel detail screen call, including its callbacks, optional values
 * and the changed, changed1 and default integers, so that the call can be made again later.
 * Invoking it with a composer and an integer hands all stored values, plus those two, to
 * restartChannelDetailScreen and returns its result.
 */
package nl.wellevik.kampvuur.ui.channels

import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import nl.wellevik.kampvuur.data.media.VideoCache
import nl.wellevik.kampvuur.data.voice.VoiceConnectionController
import nl.wellevik.kampvuur.network.dto.SessionDto
import okhttp3.OkHttpClient

class ChannelDetailScreenRestartLambda(
    val viewModel: ChannelDetailViewModel,
    val voiceController: VoiceConnectionController,
    val session: SessionDto?,
    val httpClient: OkHttpClient,
    val videoCache: VideoCache,
    val onBack: () -> Unit,
    val onOpenMembers: () -> Unit,
    val showBackButton: Boolean,
    val modifier: Modifier,
    val onOpenMedia: (Any?, Any?) -> Unit,
    val onScrollTargetChange: (Int?) -> Unit,
    val scrollTargetMessageId: Int?,
    val onJoinVoice: () -> Unit,
    val onLeaveVoice: (() -> Unit)?,
    val onOpenLink: (String) -> Unit,
    val changed: Int,
    val changed1: Int,
    val default: Int
) : (Any?, Any?) -> Any {
  /**
   * The first argument must be a Composer and the second an Int, or the casts throw
   * ClassCastException; all other values are passed exactly as captured.
   */
  public override fun invoke(composer: Any?, force: Any?): Any {
    return restartChannelDetailScreen(viewModel, voiceController, session, httpClient, videoCache, onBack, onOpenMembers, showBackButton, modifier, onOpenMedia, onScrollTargetChange, scrollTargetMessageId, onJoinVoice, onLeaveVoice, onOpenLink, changed, changed1, default, composer as Composer, force as Int)
  }
}

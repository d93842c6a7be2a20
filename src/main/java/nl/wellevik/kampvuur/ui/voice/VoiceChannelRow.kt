/*
 * Shows one voice channel as a card the member taps to join, with the participant count, the
 * participants' names and any application each one is running. The connection state sets what the
 * card shows: a check mark when connected here, a spinner while joining, and a hint and no tap
 * target when connected to another channel. Only for the channel the user is in, a second
 * composable adds a screen-share toggle behind the system's media projection consent, mute and
 * kick buttons filtered by rank, a push-to-talk switch and a hold-to-talk button. Every action is
 * passed up through the callbacks.
 */
package nl.wellevik.kampvuur.ui.voice

import android.app.Activity
import android.content.Context
import android.media.projection.MediaProjectionManager
import android.view.MotionEvent
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.ScreenShare
import androidx.compose.material.icons.filled.StopScreenShare
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInteropFilter
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import io.livekit.android.room.track.screencapture.ScreenCaptureParams
import nl.wellevik.kampvuur.data.voice.VoiceConnectionState
import nl.wellevik.kampvuur.network.dto.SessionDto
import nl.wellevik.kampvuur.network.dto.VoiceChannelDto
import nl.wellevik.kampvuur.network.dto.canModerate
import nl.wellevik.kampvuur.voice.VoiceConnectionService

/**
 * Joins only through the card tap. Moderation, push-to-talk and screen sharing are wired only when
 * the connection state is Connected for this channel's id.
 */
@Composable
fun VoiceChannelRow(
    channel: VoiceChannelDto,
    member: SessionDto,
    /** member_id -> current application name, for optionele "speelt nu". */
    speeltNuPerLid: Map<Int, String>,
    connectionState: VoiceConnectionState,
    isJoining: Boolean,
    onJoin: () -> Unit,
    onKick: (memberId: Int) -> Unit,
    onMute: (memberId: Int) -> Unit,
    onTogglePtt: (Boolean) -> Unit,
    onMicKeyPressed: (Boolean) -> Unit,
    onScreenShare: (enable: Boolean, params: ScreenCaptureParams?) -> Unit,
) {
    // Joining is allowed only when the user is in no channel and no join is running. For example,
    // being connected to channel 4 while this row shows channel 7 makes verbondElders true, so the
    // card ignores taps.
    val connected = connectionState as? VoiceConnectionState.Connected
    val verbondHier = connected?.channelId == channel.id
    val verbondElders = connectionState is VoiceConnectionState.Connected && !verbondHier
    val klikbaar = !verbondHier && !verbondElders && !isJoining

    Card(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 6.dp),
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .clickable(enabled = klikbaar, onClick = onJoin)
                .padding(16.dp),
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Column(modifier = Modifier.weight(1f)) {
                    Text(
                        text = "🎙️ ${channel.name}",
                        style = MaterialTheme.typography.titleMedium,
                    )
                    // One participant reads "1 deelnemer", and zero or two read "0 deelnemers" or
                    // "2 deelnemers".
                    val aantal = channel.participants.size
                    Text(
                        text = "$aantal ${if (aantal == 1) "deelnemer" else "deelnemers"}",
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
                when {
                    // Being connected here wins over isJoining. When neither holds, nothing is
                    // drawn at the end of the row.
                    verbondHier -> Icon(
                        Icons.Filled.Check,
                        contentDescription = "Verbonden",
                        tint = MaterialTheme.colorScheme.primary,
                    )
                    isJoining -> CircularProgressIndicator(modifier = Modifier.padding(4.dp))
                }
            }
            if (channel.participants.isNotEmpty()) {
                // A blank or missing entry in the map shows only the name. For example, Anna with
                // "Minecraft" and Bram with no entry give "Anna (Minecraft), Bram".
                val namen = channel.participants.joinToString(", ") { deelnemer ->
                    val speeltNu = speeltNuPerLid[deelnemer.memberId]
                    if (speeltNu.isNullOrBlank()) deelnemer.name else "${deelnemer.name} ($speeltNu)"
                }
                Text(
                    text = namen,
                    modifier = Modifier.padding(top = 4.dp),
                    style = MaterialTheme.typography.bodySmall,
                )
            }
            if (verbondElders) {
                Text(
                    text = "Al verbonden in een ander kanaal — verlaat dat eerst via de balk bovenaan",
                    modifier = Modifier.padding(top = 4.dp),
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            // The null check lets the compiler smart-cast connected to a non-null value for the
            // call below.
            if (verbondHier && connected != null) {
                ConnectedChannelExtras(
                    channel = channel,
                    member = member,
                    connected = connected,
                    onKick = onKick,
                    onMute = onMute,
                    onTogglePtt = onTogglePtt,
                    onMicKeyPressed = onMicKeyPressed,
                    onScreenShare = onScreenShare,
                )
            }
        }
    }
}

@OptIn(ExperimentalComposeUiApi::class)
@Composable
private fun ConnectedChannelExtras(
    channel: VoiceChannelDto,
    member: SessionDto,
    connected: VoiceConnectionState.Connected,
    onKick: (Int) -> Unit,
    onMute: (Int) -> Unit,
    onTogglePtt: (Boolean) -> Unit,
    onMicKeyPressed: (Boolean) -> Unit,
    onScreenShare: (enable: Boolean, params: ScreenCaptureParams?) -> Unit,
) {
    val context = LocalContext.current
    // The result callback starts sharing only when consent returns RESULT_OK with a data intent,
    // so a declined or cancelled dialog changes nothing. The params carry that intent, the fixed
    // id 3001 and a notification built for this channel's name.
    val projectionLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.StartActivityForResult(),
    ) { result ->
        val data = result.data
        if (result.resultCode == Activity.RESULT_OK && data != null) {
            onScreenShare(
                true,
                ScreenCaptureParams(data, 3001, VoiceConnectionService.buildNotification(context, connected.channelName)),
            )
        }
    }
    // Mute and kick rows appear for each other participant whose role canModerate allows for the
    // user's role. The user's own entry is always left out, so someone alone in the channel sees
    // no rows.
    Column(modifier = Modifier.padding(top = 8.dp)) {
        ScreenShareSection(room = connected.room)

        // Kick/mute, alleen voor rangen die het mogen.
        channel.participants
            .filter { it.memberId != member.id && canModerate(member.role, it.role) }
            .forEach { deelnemer ->
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    modifier = Modifier.padding(top = 2.dp),
                ) {
                    Text(deelnemer.name, modifier = Modifier.weight(1f), style = MaterialTheme.typography.bodySmall)
                    TextButton(onClick = { onMute(deelnemer.memberId) }) { Text("Mute") }
                    TextButton(onClick = { onKick(deelnemer.memberId) }) { Text("Kick") }
                }
            }
        Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.padding(top = 6.dp)) {
            // Stopping is reported at once with null params. Starting only opens the consent
            // screen, and sharing begins later in the launcher callback above.
            IconButton(onClick = {
                if (connected.screenSharing) {
                    onScreenShare(false, null)
                } else {
                    val manager = context.getSystemService(Context.MEDIA_PROJECTION_SERVICE) as MediaProjectionManager
                    projectionLauncher.launch(manager.createScreenCaptureIntent())
                }
            }) {
                // The icon follows connected.screenSharing, so it changes only after the parent
                // updates the state, not on the tap itself.
                Icon(
                    imageVector = if (connected.screenSharing) Icons.Filled.StopScreenShare else Icons.Filled.ScreenShare,
                    contentDescription = "Scherm delen",
                )
            }
            Text(
                text = "Push-to-talk",
                modifier = Modifier.padding(start = 4.dp),
            )
            // The switch reports the requested value and shows connected.pushToTalk, so it flips
            // only once the parent's state follows.
            Switch(
                checked = connected.pushToTalk,
                onCheckedChange = onTogglePtt,
            )
        }
        // The hold button exists only in push-to-talk mode, so switching that mode off removes it.
        if (connected.pushToTalk) {
            Button(
                onClick = {
                    // Indrukken en loslaten lopen via pointerInteropFilter.
                },
                modifier = Modifier
                    .padding(top = 4.dp)
                    .pointerInteropFilter { event ->
                        when (event.action) {
                            // The filter returns true for every event, which consumes the whole
                            // gesture here instead of letting the Button's own click handling see
                            // it.
                            MotionEvent.ACTION_DOWN -> { onMicKeyPressed(true); true }
                            // Treating a cancel like a release reports the key as released when
                            // the gesture is taken away, such as by a scrolling parent, so the mic
                            // is not left pressed.
                            MotionEvent.ACTION_UP,
                            MotionEvent.ACTION_CANCEL -> { onMicKeyPressed(false); true }
                            else -> true
                        }
                    },
            ) {
                // The label follows connected.micEnabled from the state, not the finger, so it
                // changes only once the parent has applied the press.
                Text(
                    text = if (connected.micEnabled) "Praten… (loslaten om te stoppen)"
                    else "Houd ingedrukt om te praten",
                )
            }
        }
    }
}

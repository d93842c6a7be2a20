/*
 * Shows a slim status strip for the current voice session while the user has a different channel
 * open. VoiceBar collects the controller's state, decides whether the strip is visible and how it
 * animates, and passes the controller's toggleMic, connect and disconnect in as callbacks.
 * VoiceBarContent only renders: it works out the dot colour, the status text, the live-region
 * flag, which buttons to show and their tints, all from one VoiceConnectionState plus the isOnline
 * flag. BarLine gives the single-line status texts a shared style.
 */
package nl.wellevik.kampvuur.ui.main

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandVertically
import androidx.compose.animation.shrinkVertically
import androidx.compose.animation.core.snap
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CallEnd
import androidx.compose.material.icons.filled.Mic
import androidx.compose.material.icons.filled.MicOff
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import nl.wellevik.kampvuur.data.voice.VoiceConnectionController
import nl.wellevik.kampvuur.data.voice.VoiceConnectionState
import nl.wellevik.kampvuur.ui.common.rememberReduceMotion
import nl.wellevik.kampvuur.ui.theme.LocalKampvuurExtraColors

/**
 * Balk boven de inhoud die de lopende voice-sessie toont zolang die bij een ander kanaal hoort dan
 * het geopende `channelId`. Een stip geeft de status aan; bij een mislukte verbinding is er een
 * knop om opnieuw te verbinden, anders een microfoonknop, en altijd een knop om op te hangen.
 *
 * Een tik op de balk roept `onNavigateToChannel` aan met het kanaal van de sessie.
 */
@Composable
fun VoiceBar(
    voiceConnectionController: VoiceConnectionController,
    isOnline: Boolean,
    onNavigateToChannel: (Int) -> Unit,
    channelId: Int? = null,
    modifier: Modifier = Modifier,
) {
    // collectAsState recomposes VoiceBar on every emission of the controller's state, so every
    // choice below follows the latest VoiceConnectionState.
    val connectionState by voiceConnectionController.state.collectAsState()
    // When reduceMotion is true, snap() replaces the 180 ms tween, so the strip appears and
    // disappears at once.
    val reduceMotion = rememberReduceMotion()
    // The session's channel id is compared with the opened channelId to decide visibility.
    val sessionChannelId = channelIdOf(connectionState)

    // Example: a session in channel 7 with channelId 7 hides the strip, while channelId 3 or null
    // shows it. If both ids are null, they compare equal and the strip stays hidden even while a
    // session runs.
    AnimatedVisibility(
        visible = connectionState !is VoiceConnectionState.Disconnected &&
            sessionChannelId != channelId,
        modifier = modifier,
        enter = expandVertically(
            if (reduceMotion) snap() else tween(VOICE_BAR_ANIM_DURATION_MS),
        ),
        exit = shrinkVertically(
            if (reduceMotion) snap() else tween(VOICE_BAR_ANIM_DURATION_MS),
        ),
    ) {
        // AnimatedVisibility keeps composing this content during the exit animation. So when the
        // state turns Disconnected, VoiceBarContent still runs and its early returns leave the
        // shrinking strip empty.
        VoiceBarContent(
            state = connectionState,
            isOnline = isOnline,
            onNavigateToChannel = onNavigateToChannel,
            onToggleMic = voiceConnectionController::toggleMic,
            onRetry = {
                (connectionState as? VoiceConnectionState.Failed)?.let {
                    // Retry reconnects using the channel id and name stored in the Failed state.
                    // If the state is no longer Failed when the lambda runs, the tap does nothing.
                    voiceConnectionController.connect(it.channelId, it.channelName)
                }
            },
            onHangUp = voiceConnectionController::disconnect,
        )
    }
}

/** De inhoud van de balk, los van de [AnimatedVisibility]-host. */
@Suppress("LongMethod")
@Composable
private fun VoiceBarContent(
    state: VoiceConnectionState,
    isOnline: Boolean,
    onNavigateToChannel: (Int) -> Unit,
    onToggleMic: () -> Unit,
    onRetry: () -> Unit,
    onHangUp: () -> Unit,
) {
    // connected is non-null only in the Connected state, and later checks use it as the "is
    // connected" test.
    val connected = state as? VoiceConnectionState.Connected
    // Without a channel id there is nothing to navigate to, so the composable returns without
    // drawing anything.
    val channelId = channelIdOf(state) ?: return
    val isBusy = state is VoiceConnectionState.Connecting
    // Because this when is an expression, it must cover every state. Disconnected returns, and the
    // other branches all carry a channelName.
    val channelName = when (state) {
        is VoiceConnectionState.Connecting -> state.channelName
        is VoiceConnectionState.Failed -> state.channelName
        is VoiceConnectionState.Connected -> state.channelName
        // A Disconnected state ends composition here, so the layout below never sees it.
        VoiceConnectionState.Disconnected -> return
    }
    // Lost connection is reported only while Connected. Being offline during Connecting or Failed
    // does not change their display.
    val connectionLost = connected != null && !isOnline
    // The branches are checked in order, so the first match wins. Example: Connected, offline and
    // with someone speaking gives the error colour, not success. Connecting always gives the
    // dimmed colour.
    val dotColor = when {
        isBusy -> LocalKampvuurExtraColors.current.dimmedText
        state is VoiceConnectionState.Failed || connectionLost -> MaterialTheme.colorScheme.error
        connected != null && connected.speakingNames.isNotEmpty() ->
            LocalKampvuurExtraColors.current.success
        else -> LocalKampvuurExtraColors.current.dimmedText
    }
    val dotShape = CircleShape
    // Marks states worth announcing: connecting, failed, connection lost, or connected with the
    // mic off. The status texts then become polite live regions.
    val statusLive = isBusy ||
        state is VoiceConnectionState.Failed ||
        connectionLost ||
        connected?.micEnabled == false
    // Bij een grote lettergrootte valt de secundaire tekst weg.
    val showSecondaryContent =
        LocalConfiguration.current.fontScale < HIDE_SECONDARY_TEXT_FONT_SCALE
    // This spoken label belongs to the whole clickable row and tells screen-reader users that
    // tapping opens the conversation.
    val openVoiceDescription = "$channelName, ga naar het gesprek"

    Surface(color = MaterialTheme.colorScheme.primaryContainer) {
        // A tap anywhere on the 40 dp row, outside the icon buttons, navigates to the session's
        // channel.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(40.dp)
                .clickable(onClick = { onNavigateToChannel(channelId) })
                .semantics(mergeDescendants = false) {
                    // With mergeDescendants false, the child texts and buttons stay separate
                    // accessibility nodes beside this row description.
                    contentDescription = openVoiceDescription
                }
                .padding(horizontal = 14.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The 6 dp status dot, filled with dotColor.
            Box(
                Modifier
                    .size(6.dp)
                    .clip(dotShape)
                    .background(dotColor),
            )
            // De tekst vult de resterende breedte; de actieknoppen staan rechts ervan.
            Row(
                modifier = Modifier
                    .weight(1f)
                    .padding(start = 8.dp, end = 8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Binding s smart-casts the state, so the Connected branch can read micEnabled and
                // speakingNames.
                when (val s = state) {
                    is VoiceConnectionState.Connecting ->
                        BarLine(
                            "Verbinden met $channelName…",
                            statusLive,
                            Modifier.weight(1f, fill = false),
                        )

                    is VoiceConnectionState.Failed ->
                        BarLine(
                            "Verbinden met $channelName lukt niet",
                            statusLive,
                            Modifier.weight(1f, fill = false),
                        )

                    is VoiceConnectionState.Connected -> {
                        // When the connection is lost, one status line replaces both the channel
                        // name and the secondary text.
                        if (connectionLost) {
                            BarLine(
                                "Verbinding kwijt · opnieuw verbinden",
                                statusLive,
                                Modifier.weight(1f, fill = false),
                            )
                        } else {
                            // weight(1f, fill = false) lets the name shrink and ellipsize when
                            // space runs short, without claiming spare width.
                            Text(
                                text = channelName,
                                modifier = Modifier.weight(1f, fill = false),
                                color = LocalKampvuurExtraColors.current.accentTextOnSoft,
                                fontSize = 12.5.sp,
                                fontWeight = FontWeight.SemiBold,
                                overflow = TextOverflow.Ellipsis,
                                maxLines = 1,
                            )
                            // Example: at fontScale 1.3 the secondary text shows; at 1.5 or above
                            // it is left out, because the comparison is strictly less than.
                            if (showSecondaryContent) {
                                // A muted mic takes priority, so "je staat uit" replaces the
                                // speaker label even while others are talking.
                                val secondary = if (!s.micEnabled) {
                                    "je staat uit"
                                } else {
                                    speakingLabel(s.speakingNames)
                                }
                                // The text starts with a middle-dot separator so it reads as a
                                // suffix to the channel name. It becomes a live region only when
                                // statusLive is true.
                                Text(
                                    text = "  ·  $secondary",
                                    modifier = Modifier
                                        .weight(1f, fill = false)
                                        .then(
                                            if (statusLive) {
                                                Modifier.semantics(
                                                    mergeDescendants = false,
                                                ) { liveRegion = LiveRegionMode.Polite }
                                            } else {
                                                Modifier
                                            },
                                        ),
                                    color = MaterialTheme.colorScheme.secondary,
                                    fontSize = 11.5.sp,
                                    overflow = TextOverflow.Ellipsis,
                                    maxLines = 1,
                                )
                            }
                        }
                    }

                    VoiceConnectionState.Disconnected -> Unit
                }
            }

            // In the Failed state the retry button takes the mic button's place. The hang-up
            // button is still shown after it.
            if (state is VoiceConnectionState.Failed) {
                IconButton(onClick = onRetry) { OpnieuwVerbindenIcoon() }
            } else {
                // micEnabled is false in every state except Connected, so Connecting shows the
                // MicOff icon.
                val micEnabled = connected?.micEnabled == true
                // The mic toggle works only while connected and online. Otherwise the button is
                // disabled.
                val micActionEnabled = connected != null && !connectionLost
                IconButton(
                    onClick = onToggleMic,
                    enabled = micActionEnabled,
                ) {
                    // The label describes the current mic state, not the action a tap would
                    // perform.
                    val label = if (micEnabled) "Microfoon aan" else "Microfoon uit"
                    Icon(
                        if (micEnabled) Icons.Filled.Mic else Icons.Filled.MicOff,
                        contentDescription = label,
                        tint = when {
                            // The disabled tint is checked first, so a disabled button is never
                            // shown in the error colour even when the mic is off.
                            !micActionEnabled -> LocalKampvuurExtraColors.current.dimmedText
                            !micEnabled -> MaterialTheme.colorScheme.error
                            else -> LocalKampvuurExtraColors.current.accentTextOnSoft
                        },
                    )
                }
            }
            // Hanging up is disabled only while connecting. It stays available in both the Failed
            // and Connected states.
            IconButton(onClick = onHangUp, enabled = !isBusy) {
                Icon(
                    Icons.Filled.CallEnd,
                    contentDescription = "Voice verlaten",
                    tint = if (isBusy) {
                        LocalKampvuurExtraColors.current.dimmedText
                    } else {
                        MaterialTheme.colorScheme.error
                    },
                )
            }
        }
    }
}

/**
 * BarLine is used for the connecting, failed and connection-lost texts. Its colour, size and
 * weight match the channel-name Text, so the line keeps the same look whichever state is shown.
 */
@Suppress("LongParameterList")
@Composable
private fun BarLine(text: String, isLive: Boolean, modifier: Modifier = Modifier) {
    // Eén regel statustekst; met isLive worden wijzigingen beleefd aangekondigd door TalkBack.
    Text(
        text = text,
        modifier = modifier.then(
            if (isLive) {
                Modifier.semantics(mergeDescendants = false) {
                    liveRegion = LiveRegionMode.Polite
                }
            } else {
                Modifier
            },
        ),
        color = LocalKampvuurExtraColors.current.accentTextOnSoft,
        fontSize = 12.5.sp,
        fontWeight = FontWeight.SemiBold,
        overflow = TextOverflow.Ellipsis,
        maxLines = 1,
    )
}

/** Duur van de enter/exit-animatie van de balk. */
private const val VOICE_BAR_ANIM_DURATION_MS = 180

/** Lettergrootte-schaal vanaf waar de secundaire tekst wordt weggelaten. */
private const val HIDE_SECONDARY_TEXT_FONT_SCALE = 1.5f

/*
 * Shows a passing notification card in a popup pinned to the top of the window, below the
 * status-bar inset. InAppNotificationBanner handles placement and the enter and exit animation
 * driven by `visible`. BannerCard builds the card from an InAppBannerDisplay and holds the only
 * local state, the vertical drag offset. Each drag is bracketed by onHoldChanged(true) and
 * onHoldChanged(false). The card never hides itself: it only calls onTap or onDismiss, and whether
 * it shows stays with the caller's `visible` flag.
 */
package nl.wellevik.kampvuur.ui.main

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectVerticalDragGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Popup
import androidx.compose.ui.window.PopupProperties
import kotlin.math.roundToInt
import nl.wellevik.kampvuur.ui.chat.rememberNameColor
import nl.wellevik.kampvuur.ui.chat.resolveNameColorIndex
import nl.wellevik.kampvuur.ui.theme.accentSoftDark
import nl.wellevik.kampvuur.ui.theme.accentTextOnSoftDark
import nl.wellevik.kampvuur.ui.theme.bannerBackground
import nl.wellevik.kampvuur.ui.theme.bannerText
import nl.wellevik.kampvuur.ui.theme.dimmedTextDark
import nl.wellevik.kampvuur.ui.theme.mutedLight

/**
 * In-app notification banner. Slides down below the status bar, shows the
 * sender's avatar with a type badge, the headline and the time, is tappable,
 * and dismisses on an upward swipe of more than 40 px (shorter swipes spring
 * back). With `extraCount` > 0 a faint "en N andere berichten" appears under
 * the text.
 */
@Composable
fun InAppNotificationBanner(
    display: InAppBannerDisplay,
    visible: Boolean,
    reducedMotion: Boolean,
    onTap: () -> Unit,
    onDismiss: () -> Unit,
    onHoldChanged: (Boolean) -> Unit,
) {
    // The popup takes no focus and ignores back presses and outside taps, so the screen underneath
    // keeps its input and the banner leaves only through `visible`. Clipping is off, so the popup
    // is not held to the window bounds.
    Popup(
        alignment = Alignment.TopCenter,
        properties = PopupProperties(
            focusable = false,
            dismissOnBackPress = false,
            dismissOnClickOutside = false,
            clippingEnabled = false,
        ),
    ) {
        // The status-bar inset padding keeps the card below the system bar. Because the card fills
        // the width, the 10 dp side padding is its only side margin.
        Box(
            modifier = Modifier
                .windowInsetsPadding(WindowInsets.statusBars)
                .fillMaxWidth()
                .padding(horizontal = 10.dp),
            contentAlignment = Alignment.TopStart,
        ) {
            // With reducedMotion the card only fades in over 120 ms. Otherwise it slides in over
            // 220 ms from minus twice its own height, so it starts well above its slot: a 90 px
            // card starts at -180 px.
            val enter = if (reducedMotion) {
                fadeIn(tween(120))
            } else {
                slideInVertically(tween(220)) { -it * 2 }
            }
            // Exit mirrors the entry: a 120 ms fade, or a 180 ms slide back to minus twice the
            // height, a little quicker than the entry.
            val exit = if (reducedMotion) {
                fadeOut(tween(120))
            } else {
                slideOutVertically(tween(180)) { -it * 2 }
            }
            // AnimatedVisibility keeps BannerCard composed until the exit finishes, so the card
            // goes on showing the same display while it leaves.
            AnimatedVisibility(visible = visible, enter = enter, exit = exit) {
                BannerCard(display, onTap, onDismiss, onHoldChanged)
            }
        }
    }
}

/**
 * Lays out the avatar, the text block and the time. A vertical drag ends in one of two ways: the
 * card is dismissed, or it snaps back to zero offset.
 */
@Composable
private fun BannerCard(
    display: InAppBannerDisplay,
    onTap: () -> Unit,
    onDismiss: () -> Unit,
    onHoldChanged: (Boolean) -> Unit,
) {
    val notification = display.notification
    // The colour index depends only on afzenderId, because the first argument is null. It is
    // remembered per afzenderId, and the same colour draws the avatar ring and the headline when a
    // sender line is split out.
    val nameColor = rememberNameColor(
        remember(notification.afzenderId) { resolveNameColorIndex(null, notification.afzenderId) }
    )
    // splitTitle returns the headline plus a nullable sender line, and a null afzenderNaam is
    // passed in as an empty string. The pair is cached per titel and afzenderNaam, so
    // recomposition does not split the title again.
    val (headline, sender) = remember(notification.titel, notification.afzenderNaam) {
        splitTitle(notification.titel, notification.afzenderNaam.orEmpty())
    }
    // The drag offset is in pixels and is kept at or below zero by the clamp in onVerticalDrag.
    var dragY by remember { mutableFloatStateOf(0f) }

    // The offset lambda reads dragY during layout, so dragging moves the card without recomposing
    // its content. It comes before the shadow, background and pointerInput, so all three move with
    // the card.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .offset { IntOffset(0, dragY.roundToInt()) }
            // brede zachte donkere schaduw
            .shadow(
                elevation = 16.dp,
                shape = RoundedCornerShape(16.dp),
                ambientColor = Color.Black.copy(alpha = 0.6f),
                spotColor = Color.Black.copy(alpha = 0.6f),
            )
            .background(bannerBackground, RoundedCornerShape(16.dp))
            .border(1.dp, accentSoftDark, RoundedCornerShape(16.dp))
            .pointerInput(notification) {
                // The detector restarts whenever `notification` changes, because it is the
                // pointerInput key. A drag that ends below -40 px calls onDismiss and leaves the
                // card at its dragged offset; -55 dismisses, while -30 resets to 0. A cancelled
                // drag always resets. Downward movement is clamped: from 0, a +20 delta stays at
                // 0, and -30 followed by +10 gives -20.
                detectVerticalDragGestures(
                    onDragStart = { onHoldChanged(true) },
                    onDragEnd = {
                        onHoldChanged(false)
                        if (dragY < -40f) onDismiss() else dragY = 0f
                    },
                    onDragCancel = {
                        onHoldChanged(false)
                        dragY = 0f
                    },
                    onVerticalDrag = { change, delta ->
                        change.consume()
                        // alleen opwaarts meegeven
                        dragY = (dragY + delta).coerceAtMost(0f)
                    },
                )
            }
            .clickable(onClick = onTap)
            .padding(horizontal = 12.dp, vertical = 11.dp),
    ) {
        Row(
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.spacedBy(11.dp),
        ) {
            // Avatar met naamkleur-ring en initiaal; rechtsonder een badge
            // voor het soort melding.
            Box(modifier = Modifier.size(40.dp)) {
                // The 36 dp circle sits inside a 40 dp box, so the 17 dp badge, pushed 3 dp past
                // the bottom-right corner, overlaps the ring.
                Box(
                    modifier = Modifier
                        .size(36.dp)
                        .clip(CircleShape)
                        .border(2.dp, nameColor, CircleShape)
                        .background(accentSoftDark, CircleShape),
                    contentAlignment = Alignment.Center,
                ) {
                    // The initial is the first non-blank character of afzenderNaam, upper-cased,
                    // so "  anna" gives "A". A null, empty or whitespace-only name shows "?".
                    val initial = notification.afzenderNaam.orEmpty().trim().firstOrNull()
                        ?.uppercaseChar()?.toString() ?: "?"
                    Text(
                        text = initial,
                        color = accentTextOnSoftDark,
                        fontSize = 15.sp,
                        fontWeight = FontWeight.Bold,
                    )
                }
                // soortRing maps notification.soort to an icon, the icon's tint and the badge
                // fill, destructured in that order.
                val (type, typeTint, typeFill) = soortRing(notification.soort)
                // The 2 dp border in bannerBackground matches the card surface and cuts a gap
                // between the badge and the avatar ring.
                Box(
                    modifier = Modifier
                        .size(17.dp)
                        .align(Alignment.BottomEnd)
                        .offset(x = 3.dp, y = 3.dp)
                        .clip(CircleShape)
                        .border(2.dp, bannerBackground, CircleShape)
                        .background(typeFill, CircleShape),
                    contentAlignment = Alignment.Center,
                ) {
                    Icon(
                        type,
                        contentDescription = null,
                        tint = typeTint,
                        modifier = Modifier.size(10.dp),
                    )
                }
            }

            // A weight of 1 gives the text block all the width left after the avatar and the
            // spacing.
            Column(modifier = Modifier.weight(1f)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // The inner weight reserves room for the time on the right, so a long headline
                    // or sender line ends in an ellipsis instead of pushing the time out.
                    Column(modifier = Modifier.weight(1f)) {
                        // When splitTitle split out a sender, the headline takes the sender's name
                        // colour and the sender goes on a muted second line. Otherwise the single
                        // headline uses the plain banner text colour.
                        if (sender != null) {
                            Text(
                                text = headline,
                                color = nameColor,
                                fontSize = 13.sp,
                                fontWeight = FontWeight.Bold,
                                maxLines = 1,
                                overflow = TextOverflow.Ellipsis,
                            )
                            Text(
                                text = sender,
                                color = mutedLight,
                                fontSize = 11.5.sp,
                                maxLines = 1,
                                overflow = TextOverflow.Ellipsis,
                            )
                        } else {
                            Text(
                                text = headline,
                                color = bannerText,
                                fontSize = 13.sp,
                                fontWeight = FontWeight.Bold,
                                maxLines = 1,
                                overflow = TextOverflow.Ellipsis,
                            )
                        }
                    }
                    // formatBannerTime gets no data from the notification, so the shown time does
                    // not come from this notification's fields.
                    Text(
                        text = formatBannerTime(),
                        color = dimmedTextDark,
                        fontSize = 10.5.sp,
                    )
                }
                // The body is capped at two lines. Its 17.5 sp line height keeps the card's height
                // steady when the text wraps.
                Text(
                    text = notification.tekst,
                    color = bannerText,
                    fontSize = 12.5.sp,
                    lineHeight = 17.5.sp,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                    modifier = Modifier.padding(top = 2.dp),
                )
                // extraCount 1 gives "en 1 andere bericht" and 3 gives "en 3 andere berichten".
                // Zero or a negative count adds no line at all.
                if (display.extraCount > 0) {
                    Text(
                        text = "en ${display.extraCount} andere " +
                            if (display.extraCount == 1) "bericht" else "berichten",
                        color = mutedLight,
                        fontSize = 11.sp,
                        modifier = Modifier.padding(top = 2.dp),
                    )
                }
            }
        }
    }
}

/*
 * Shows a list of media items full-screen in a dialog and picks a panel for the current item: an
 * error message, a progress indicator, a photo, a video or a generic file view. MediaKijker holds
 * three pieces of remembered state inside the dialog content: the current index, whether the top
 * bar is visible, and the swipe offset. The photo panel writes the last two back through
 * callbacks, and the browse buttons write the index. The index is clamped on every recomposition
 * before it is used. MediaBalk and BladerKnop only render what MediaKijker passes to them.
 */
package nl.wellevik.kampvuur.ui.common.media

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ChevronLeft
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import nl.wellevik.kampvuur.data.media.VideoCache
import okhttp3.OkHttpClient

/**
 * Schermvullende mediakijker in een dialoog: toont afbeeldingen, video's en
 * overige bestanden, met bladerknoppen wanneer er meer dan één item is.
 *
 * Parameters: [items] bladerbare lijst ([startIndex] waar te openen), [bezig]
 * voortgang zolang er nog geen item is, [fout] meldingsvlak in plaats van de
 * media, [melding] banner onderin, [onOpenElders] extern openen van video's
 * en bestanden, [downloadVoortgang], [acties] eigen knoppen rechts in de balk.
 */
@Composable
fun MediaKijker(
    items: List<MediaKijkerItem>,
    okHttpClient: OkHttpClient,
    onDismiss: () -> Unit,
    startIndex: Int = 0,
    videoCache: VideoCache? = null,
    bezig: Float? = null,
    fout: String? = null,
    melding: String? = null,
    onOpenElders: ((MediaKijkerItem) -> Unit)? = null,
    downloadVoortgang: Float? = null,
    acties: @Composable RowScope.(MediaKijkerItem, Int) -> Unit = { _, _ -> },
) {
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(usePlatformDefaultWidth = false),
    ) {
        // This state is created inside the Dialog content and remembered without keys. startIndex
        // is therefore read only on the first composition, and later changes to it do not move the
        // viewer.
        var index by remember { mutableIntStateOf(startIndex) }
        var controlsZichtbaar by remember { mutableStateOf(true) }
        // Only the photo panel's onVoortgang callback changes this value. The background alpha
        // derives from it: an offset of 450px gives 1 - 0.5 = 0.5, and negative offsets are capped
        // at 1.
        var swipeOffsetPx by remember { mutableFloatStateOf(0f) }
        // Clamping keeps a stale index valid when the list shrinks. With 5 items and index 7 the
        // result is 4. With an empty list the upper bound is forced to 0, so getOrNull on the next
        // line returns null.
        val veiligeIndex = index.coerceIn(0, (items.size - 1).coerceAtLeast(0))
        val item = items.getOrNull(veiligeIndex)

        // De achtergrond wordt doorzichtiger naarmate de foto verder wordt
        // weggesleept (tot minimaal 0.35 bij 900px).
        Box(
            Modifier.fillMaxSize().background(Color.Black.copy(alpha = (1f - swipeOffsetPx / 900f).coerceIn(0.35f, 1f))),
            contentAlignment = Alignment.Center,
        ) {
            // Order matters here: an error wins even when items exist. Because the index is
            // clamped, item is null only for an empty list, so the progress panel appears only in
            // that case.
            when {
                fout != null -> MediaMeldingVlak(fout)
                item == null -> MediaBezigVlak(bezig)
                item.soort == MediaSoort.AFBEELDING -> {
                    val smk = item.bron.sleutel()
                    // The two callbacks are remembered without keys because they only write state
                    // delegates. The photo panel therefore gets the same lambda instances on every
                    // recomposition.
                    MediaFotoVlak(
                        item = item,
                        mediaSleutel = smk,
                        onDismiss = onDismiss,
                        // Tik schakelt de bovenbalk aan/uit.
                        onTap = remember { { controlsZichtbaar = !controlsZichtbaar } },
                        onVoortgang = remember { { swipeOffsetPx = it } },
                    )
                }
                item.soort == MediaSoort.VIDEO -> {
                    // The wrapper is keyed on both the callback and the item, so browsing rebuilds
                    // it. Without the key it would keep opening the previous item. When
                    // onOpenElders is null, the panel gets no open action at all.
                    val openExtern = onOpenElders?.let { open ->
                        remember(open, item) { { open(item) } }
                    }
                    MediaVideoVlak(
                        item = item,
                        okHttpClient = okHttpClient,
                        cache = videoCache,
                        tikken = openExtern,
                        downloadVoortgang = downloadVoortgang,
                    )
                }
                else -> {
                    // Same keyed wrapper as for video, but here it is handed to the file panel as
                    // its onOpenElders.
                    val openExtern = onOpenElders?.let { open ->
                        remember(open, item) { { open(item) } }
                    }
                    MediaBestandVlak(
                        item = item,
                        onOpenElders = openExtern,
                        downloadVoortgang = downloadVoortgang,
                    )
                }
            }

            // Browse buttons appear only when there is more than one item to move between.
            if (items.size > 1 && item != null) {
                // With 3 items, index 0 shows only the right button and index 2 only the left one.
                // The onClick steps from the clamped index, not the raw one, so the first press
                // after a shrink lands next to the visible item.
                if (veiligeIndex > 0) {
                    BladerKnop(
                        icoon = Icons.Filled.ChevronLeft,
                        beschrijving = "Vorige",
                        modifier = Modifier.align(Alignment.CenterStart).padding(start = 8.dp),
                        onClick = remember(veiligeIndex) { { index = veiligeIndex - 1 } },
                    )
                }
                // lastIndex is items.size - 1, so the forward button disappears on the last item.
                if (veiligeIndex < items.lastIndex) {
                    BladerKnop(
                        icoon = Icons.Filled.ChevronRight,
                        beschrijving = "Volgende",
                        modifier = Modifier.align(Alignment.CenterEnd).padding(end = 8.dp),
                        onClick = remember(veiligeIndex) { { index = veiligeIndex + 1 } },
                    )
                }
            }

            // Banner onderin.
            if (melding != null) {
                // The outer padding comes before the background and keeps the banner away from the
                // screen edges. The inner padding comes after it and spaces the text inside the
                // rounded dark box.
                Text(
                    text = melding,
                    modifier = Modifier
                        .align(Alignment.BottomCenter)
                        .padding(24.dp)
                        .background(Color.Black.copy(alpha = 0.6f), RoundedCornerShape(8.dp))
                        .padding(horizontal = 12.dp, vertical = 8.dp),
                    color = Color.White,
                    fontSize = 13.sp,
                )
            }

            // De bovenbalk fade in/uit op controlsZichtbaar.
            AnimatedVisibility(
                visible = controlsZichtbaar,
                modifier = Modifier.align(Alignment.TopCenter),
                enter = fadeIn(),
                exit = fadeOut(),
            ) {
                // The counter is one-based: veiligeIndex 1 of 5 items gives "2/5", and a single
                // item gets no counter. The bar is still shown when item is null, so the close
                // button stays reachable on an empty list.
                MediaBalk(
                    item = item,
                    index = veiligeIndex,
                    teller = if (items.size > 1) "${veiligeIndex + 1}/${items.size}" else null,
                    onDismiss = onDismiss,
                    acties = acties,
                )
            }
        }
    }
}

// Bovenbalk: sluiten + titel (+ ondertitel en teller) + eigen acties, onder de statusbalk.
@Composable
private fun MediaBalk(
    item: MediaKijkerItem?,
    index: Int,
    teller: String?,
    onDismiss: () -> Unit,
    acties: @Composable RowScope.(MediaKijkerItem, Int) -> Unit,
) {
    // The gradient is applied before the status-bar insets padding, so it also darkens the area
    // behind the status bar while the content sits below it.
    Row(
        Modifier
            .fillMaxWidth()
            .background(Brush.verticalGradient(listOf(Color.Black.copy(alpha = 0.55f), Color.Transparent)))
            .windowInsetsPadding(WindowInsets.statusBars)
            .padding(horizontal = 4.dp, vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The close button calls onDismiss, the same callback as the dialog's own dismiss request.
        IconButton(onClick = onDismiss, content = kijkerSluitenLambda)
        Column(Modifier.weight(1f).padding(start = 4.dp)) {
            // titel takes priority over naam. When both are null, or there is no item, the title
            // line is left out.
            val titel = item?.titel ?: item?.naam
            if (titel != null) {
                Text(
                    titel,
                    color = Color.White,
                    fontSize = 14.sp,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
            // Both present gives "subtitle · 2/5", a single part gives just that part, and neither
            // gives an empty string, which skips the second line.
            val sub = listOfNotNull(item?.ondertitel, teller).joinToString(" · ")
            if (sub.isNotBlank()) Text(sub, color = Color.White.copy(alpha = 0.75f), fontSize = 11.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
        }
        // The caller's actions only run for a real item and receive the clamped index, matching
        // the counter.
        if (item != null) acties(item, index)
    }
}

// Ronde, halfdoorzichtige knop om naar het vorige of volgende item te bladeren.
@Composable
private fun BladerKnop(
    icoon: ImageVector,
    beschrijving: String,
    modifier: Modifier,
    onClick: () -> Unit,
) {
    // Clipping before the background makes the translucent fill circular at a fixed 44dp,
    // independent of the IconButton inside.
    Box(
        modifier
            .size(44.dp)
            .clip(CircleShape)
            .background(Color.Black.copy(alpha = 0.4f)),
        contentAlignment = Alignment.Center,
    ) {
        IconButton(onClick = onClick) {
            Icon(icoon, beschrijving, tint = Color.White)
        }
    }
}

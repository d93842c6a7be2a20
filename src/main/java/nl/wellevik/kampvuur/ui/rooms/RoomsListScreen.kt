/*
 * Renders the rooms tab from the view model's `uiState`, showing a loading skeleton, an error
 * state with retry, or the room list followed by a start-room block. Separately from that state,
 * one-off events are collected so that a newly created room opens through `onOpenRoom`. Room cards
 * pass their own id to `onOpenRoom`. The start block only calls `viewModel.onCreateRoom`;
 * navigation happens later, when the matching `Created` event arrives.
 */
package nl.wellevik.kampvuur.ui.rooms

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.res.stringArrayResource
import nl.wellevik.kampvuur.R
import nl.wellevik.kampvuur.network.dto.RoomDto
import nl.wellevik.kampvuur.ui.common.MemberAvatar
import nl.wellevik.kampvuur.ui.common.SkeletonBlock
import nl.wellevik.kampvuur.ui.common.MascotLoadingHint
import nl.wellevik.kampvuur.ui.common.MascotErrorState
import nl.wellevik.kampvuur.ui.navigatie.vuurknopRuimte
import nl.wellevik.kampvuur.ui.theme.LocalKampvuurExtraColors

/**
 * Kamers-tab: lijst met live kamers, met "Start een kamer" altijd onder aan de lijst. Zonder kamers vult
 * dat blok het beschikbare vlak.
 */
@Composable
fun RoomsListScreen(
    viewModel: RoomsListViewModel,
    onOpenRoom: (Int) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Each new `uiState` value triggers recomposition; `state` is read through the `getValue`
    // delegate.
    val state by viewModel.uiState.collectAsState()
    // Eenmalige navigatie naar een net aangemaakte kamer.
    LaunchedEffect(Unit) {
        // Keyed on `Unit`, this collection starts once when the screen enters composition and is
        // cancelled when it leaves. `Error` events are dropped here because errors are shown only
        // through `state.error`.
        viewModel.events.collect { e ->
            when (e) {
                is RoomsListEvent.Created -> onOpenRoom(e.roomId)
                is RoomsListEvent.Error -> {}
            }
        }
    }
    when {
        // The branches are checked in order, so a state that is both loading and has an error
        // shows the skeleton.
        state.isLoading -> Column(
            modifier
                .fillMaxSize()
                .padding(16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // Tijdelijke kamerkaart-dummies tijdens het laden.
            repeat(2) {
                // The two placeholders use the same 14dp corner radius and 14dp bottom gap as the
                // real cards, so the layout barely shifts when data arrives.
                SkeletonBlock(
                    Modifier.fillMaxWidth().padding(bottom = 14.dp).height(150.dp),
                    shape = RoundedCornerShape(14.dp),
                )
            }
            MascotLoadingHint(Modifier.fillMaxWidth().padding(top = 4.dp))
        }
        state.error != null -> Box(
            modifier.fillMaxSize(),
            contentAlignment = Alignment.Center,
        ) {
            // The string array must not be empty, because `random()` throws on an empty array.
            val pool = stringArrayResource(R.array.mascot_error_pool)
            // `remember` has no key, so the message stays fixed across recompositions. A new
            // message is only drawn once this branch leaves composition and comes back.
            val message = remember { pool.random() }
            MascotErrorState(message, onRetry = { viewModel.load() })
        }
        else -> Column(
            modifier
                .fillMaxSize()
                .padding(16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // The list and its trailing spacer are composed only when there are rooms. Otherwise
            // the start block takes the whole area.
            if (state.rooms.isNotEmpty()) {
                // `weight(1f, fill = false)` caps the list at the remaining height but lets it
                // shrink to its content. With a short list the start block sits right under the
                // cards; with a long list the list scrolls and the block stays visible below it.
                // The bottom content padding adds `vuurknopRuimte()` after the last card.
                LazyColumn(
                    Modifier.weight(1f, fill = false),
                    contentPadding = PaddingValues(bottom = vuurknopRuimte()),
                    verticalArrangement = Arrangement.spacedBy(14.dp),
                ) {
                    // Keying by `id` keeps each item's state attached to its room when the list
                    // reorders. Ids must be unique, because `LazyColumn` rejects duplicate keys.
                    items(state.rooms, key = { it.id }) { room ->
                        RoomCard(room, { onOpenRoom(room.id) })
                    }
                }
                // This gap matches the 14dp spacing between cards.
                Spacer(Modifier.height(14.dp))
            }
            // "Start een kamer" staat altijd onder aan de lijst; zonder kamers vult het blok het scherm.
            StartRoomBlock(
                hasRooms = state.rooms.isNotEmpty(),
                onClick = viewModel::onCreateRoom,
                modifier = if (state.rooms.isEmpty()) Modifier.fillMaxSize() else Modifier.fillMaxWidth(),
            )
        }
    }
}

/**
 * Draws one room as a bordered card with three parts: a host header with a live dot and listener
 * count, a now-playing strip, and a full-width button. Only the button calls `onClick`; the rest
 * of the card is not clickable. The avatar always receives a null URL, so it is built from
 * `hostName` alone.
 */
@Composable
private fun RoomCard(
    dto: RoomDto,
    onClick: () -> Unit,
) {
    val colors = LocalKampvuurExtraColors.current
    Column(
        Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(14.dp))
            .background(MaterialTheme.colorScheme.surface)
            .border(1.dp, MaterialTheme.colorScheme.outline, RoundedCornerShape(14.dp))
            .padding(13.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            MemberAvatar(avatarUrl = null, name = dto.hostName, size = 38.dp)
            Column(Modifier
                .padding(start = 11.dp)
                .weight(1f)
            ) {
                Text(
                    "Kamer van ${dto.hostName}",
                    fontSize = 14.5.sp,
                    fontWeight = FontWeight.SemiBold,
                )
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Box(
                        Modifier
                            .size(5.dp)
                            .clip(CircleShape)
                            .background(colors.success),
                    )
                    Text(" live · ${dto.memberCount} luisteren mee", color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 11.5.sp)
                }
            }
        }
        Row(
            Modifier
                .fillMaxWidth()
                .padding(top = 11.dp)
                .clip(RoundedCornerShape(10.dp))
                .background(colors.sunken)
                .padding(horizontal = 11.dp, vertical = 9.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // With a title, the strip shows a plain 30dp square next to the title, which is cut to
            // one line with an ellipsis. Without a title, only placeholder text is shown.
            if (dto.currentTrackTitle != null) {
                Box(
                    Modifier
                        .size(30.dp)
                        .clip(RoundedCornerShape(6.dp))
                        .background(MaterialTheme.colorScheme.surfaceVariant),
                )
                Column(Modifier.padding(start = 9.dp)) {
                    Text(dto.currentTrackTitle, fontSize = 12.5.sp, fontWeight = FontWeight.Medium, maxLines = 1, overflow = TextOverflow.Ellipsis)
                }
            } else {
                Text(
                    "Nog niets geselecteerd",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    fontSize = 12.5.sp,
                )
            }
        }
        val btnShape = RoundedCornerShape(12.dp)
        Button(
            onClick = onClick,
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 11.dp),
            shape = btnShape,
            colors = ButtonDefaults.buttonColors(
                containerColor = MaterialTheme.colorScheme.secondaryContainer,
                contentColor = MaterialTheme.colorScheme.onSecondaryContainer,
            ),
        ) { Text("Klinken", fontWeight = FontWeight.SemiBold) }
    }
}

/**
 * Draws a 1dp dashed rounded rectangle behind the content, at the full size of the element this
 * modifier is applied to. The dash pattern is 8 on and 6 off in pixels rather than dp, so dashes
 * look shorter on denser screens.
 */
private fun Modifier.dashedBorder(
    color: Color,
    cornerRadius: Dp,
): Modifier =
    drawBehind {
        val stroke = Stroke(
            width = 1.dp.toPx(),
            pathEffect = PathEffect.dashPathEffect(floatArrayOf(8f, 6f)),
        )
        drawRoundRect(
            color = color,
            cornerRadius = CornerRadius(cornerRadius.toPx()),
            style = stroke,
        )
    }

/**
 * Draws the dashed "start a room" block with the mascot, a message and an outlined button. Its
 * size comes from the caller's modifier: `fillMaxSize` with no rooms, so the centered content sits
 * in the middle of the screen, and `fillMaxWidth` below a list. The dashed border goes on before
 * the 18dp padding, so it traces the outer edge.
 */
@Composable
private fun StartRoomBlock(
    hasRooms: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    Column(
        modifier
            .dashedBorder(MaterialTheme.colorScheme.outline, cornerRadius = 14.dp)
            .padding(18.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center,
    ) {
        Image(
            painter = painterResource(R.drawable.mascot_empty),
            contentDescription = null,
            modifier = Modifier.size(64.dp),
        )
        // `hasRooms` only switches the message string. The image, spacing and button stay the same
        // in both cases.
        if (hasRooms) {
            Text(
                stringResource(R.string.rooms_none_else),
                modifier = Modifier.padding(top = 10.dp),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                fontSize = 13.sp,
            )
        } else {
            Text(
                stringResource(R.string.rooms_empty),
                modifier = Modifier.padding(top = 10.dp),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                fontSize = 13.sp,
            )
        }
        val btnB = RoundedCornerShape(12.dp)
        // The click goes straight to the caller's handler. On the rooms screen that is
        // `onCreateRoom`, and the room opens only after the view model emits `Created`.
        OutlinedButton(
            onClick = onClick,
            modifier = Modifier.padding(top = 10.dp),
            shape = btnB,
        ) { Text("Start een kamer +", fontWeight = FontWeight.SemiBold) }
    }
}

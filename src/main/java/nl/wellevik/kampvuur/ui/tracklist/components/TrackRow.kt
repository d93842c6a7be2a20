/*
 * Renders one track as a list row in Compose: a thumbnail and text block that start playback, a
 * strip with the vote chip and reaction chips, an action strip with move buttons, download and an
 * overflow menu, a line listing who reacted, and tag pills. TrackRow holds three remembered flags
 * for its menu, tag dialog and emoji picker. It reports every user action through its callback
 * parameters and changes no track data itself. ReactionChip and VoteChip each keep their own
 * expanded flag and open NamesPopover on a long press. DownloadIcon turns a DownloadState into a
 * spinner or a tappable glyph.
 */
package nl.wellevik.kampvuur.ui.tracklist.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.ui.res.stringResource
import nl.wellevik.kampvuur.R
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import nl.wellevik.kampvuur.data.download.DownloadState
import nl.wellevik.kampvuur.data.tags.TagCount
import nl.wellevik.kampvuur.data.util.formatShortDate
import nl.wellevik.kampvuur.network.dto.ReactionInfoDto
import nl.wellevik.kampvuur.network.dto.TrackDto
import nl.wellevik.kampvuur.ui.common.EmojiPickerDialog
import nl.wellevik.kampvuur.ui.common.StatusAsyncImage
import nl.wellevik.kampvuur.ui.common.TagPickerDialog

/**
 * Glyph on the vote chip. The reaction summary below writes the same character as a literal, so
 * both places have to change together.
 */
private const val DOWNVOTE_EMOJI = "❌"

@Composable
fun TrackRow(
    track: TrackDto,
    isActive: Boolean,
    downloadState: DownloadState,
    canDownload: Boolean,
    onPlay: () -> Unit,
    onToggleReaction: (emoji: String) -> Unit,
    onToggleVote: () -> Unit,
    onDelete: () -> Unit,
    onMemberClick: (memberId: Int) -> Unit,
    onToggleDownload: () -> Unit,
    onAddTag: (tagSlug: String) -> Unit = {},
    onTagClick: (tagSlug: String) -> Unit = {},
    onMoveUp: () -> Unit = {},
    onAddToPlaylist: () -> Unit = {},
    onMoveDown: () -> Unit = {},
    onShareToChannel: () -> Unit = {},
    onCorrectName: () -> Unit = {},
    tags: List<TagCount> = emptyList(),
    modifier: Modifier = Modifier,
) {
    // A track with no audioUrl counts as back-loaded: the row is dimmed and its thumbnail and text
    // block do not react to taps. With audioUrl null, isBackLoaded is true, showDownloadBadge is
    // false, dimmed is true and clickable is false.
    val isBackLoaded = track.audioUrl == null
    // True only when downloading is allowed, audio exists and the state is not Downloaded. For
    // example, canDownload true, an audioUrl set and NotDownloaded gives a dimmed row that is
    // still playable. Here the value only feeds the dimming.
    val showDownloadBadge = canDownload && !isBackLoaded && downloadState !is DownloadState.Downloaded
    val dimmed = isBackLoaded || showDownloadBadge
    val clickable = !isBackLoaded

    // These flags live in this row's composition and are lost when the row leaves composition, so
    // an open menu or dialog is not restored.
    var showMenu by remember { mutableStateOf(false) }
    var showAddTagDialog by remember { mutableStateOf(false) }
    var showReactionPicker by remember { mutableStateOf(false) }

    // Background comes before alpha in the chain, so the active highlight keeps full opacity while
    // the content inside the alpha layer is halved. Padding comes last, so the highlight also
    // covers the padded edge.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .background(
                if (isActive) MaterialTheme.colorScheme.primaryContainer
                else Color.Transparent,
            )
            .alpha(if (dimmed) 0.5f else 1f)
            .padding(horizontal = 16.dp, vertical = 10.dp),
    ) {
        Row(verticalAlignment = Alignment.Top) {
            // Thumbnail
            StatusAsyncImage(
                model = track.thumbnailUrl,
                contentDescription = null,
                modifier = Modifier
                    .size(54.dp)
                    .clip(RoundedCornerShape(9.dp))
                    .clickable(enabled = clickable, onClick = onPlay),
            )

            // Listen status + title + metadata
            Column(
                modifier = Modifier
                    .padding(start = 11.dp)
                    .weight(1f)
                    .clickable(enabled = clickable, onClick = onPlay),
            ) {
                if (!track.listenedByMe || track.listenerCount == 0) {
                    Row {
                        if (!track.listenedByMe) {
                            Text(
                                text = "🆕 nog niet gehoord",
                                fontSize = 10.sp,
                                fontWeight = FontWeight.SemiBold,
                                color = MaterialTheme.colorScheme.primary,
                            )
                        }
                        if (track.listenerCount == 0) {
                            Text(
                                text = "nog door niemand gehoord",
                                fontSize = 10.sp,
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                                modifier = Modifier.padding(start = if (!track.listenedByMe) 6.dp else 0.dp),
                            )
                        }
                    }
                }
                Text(
                    text = track.title,
                    fontSize = 14.5.sp,
                    fontWeight = FontWeight.Medium,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                )
                // The credit line appears only when titleFixedByName is non-null.
                track.titleFixedByName?.let { fixedBy ->
                    Text(
                        text = "naam rechtgezet door $fixedBy",
                        fontSize = 10.sp,
                        color = MaterialTheme.colorScheme.primary,
                    )
                }
                Row {
                    // The artist wins over the channel title. If both are null, the line starts
                    // directly with the name of the member who added the track.
                    val creator = track.artist ?: track.channelTitle
                    if (creator != null) {
                        Text(
                            text = "$creator · ",
                            fontSize = 11.5.sp,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                        )
                    }
                    // This text has its own clickable inside the column's clickable. A tap on it
                    // calls onMemberClick rather than onPlay. It has no enabled flag, so it still
                    // works on back-loaded tracks.
                    Text(
                        text = track.addedByName,
                        fontSize = 11.5.sp,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        modifier = Modifier.clickable { onMemberClick(track.addedByMemberId) },
                    )
                    Text(
                        text = " · ${formatShortDate(track.addedAt)}",
                        fontSize = 11.5.sp,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
            }
        }

        // Vote + reactions on the left, actions on the right
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 4.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Row {
                // The vote chip always comes first, even when voteCount is 0. In that case it
                // shows only the glyph.
                VoteChip(
                    count = track.voteCount,
                    mine = track.myVote,
                    names = track.voterNames,
                    onClick = onToggleVote,
                )
                // There is one chip per reaction entry, in the map's iteration order. Entries with
                // count 0 still get a chip, just without a number.
                for ((emoji, info) in track.reactions) {
                    ReactionChip(
                        emoji = emoji,
                        count = info.count,
                        mine = info.mine,
                        names = info.names,
                        onClick = { onToggleReaction(emoji) },
                    )
                }
                // Opens the emoji picker. A picked emoji goes through onToggleReaction, the same
                // path as tapping an existing chip.
                IconButton(onClick = { showReactionPicker = true }, modifier = Modifier.size(32.dp)) {
                    Text("☺")
                }
            }

            // Action row: move, download + menu
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The move buttons and the download button are shown whatever isBackLoaded or
                // canDownload say.
                IconButton(onClick = onMoveDown) { Text("↓") }
                IconButton(onClick = onMoveUp) { Text("↑") }
                DownloadIcon(
                    state = downloadState,
                    onClick = onToggleDownload,
                )
                // The Box anchors the DropdownMenu to the overflow button.
                Box(contentAlignment = Alignment.TopStart) {
                    IconButton(onClick = { showMenu = true }) { Text("⋮") }
                    DropdownMenu(
                        expanded = showMenu,
                        onDismissRequest = { showMenu = false },
                    ) {
                        // Each item closes the menu before calling its callback, so the menu is
                        // gone even if the callback opens another screen.
                        DropdownMenuItem(
                            text = { Text(stringResource(R.string.track_add_to_playlist)) },
                            onClick = { showMenu = false; onAddToPlaylist() },
                            leadingIcon = { },
                        )
                        DropdownMenuItem(
                            text = { Text(stringResource(R.string.track_share_to_channel)) },
                            onClick = { showMenu = false; onShareToChannel() },
                            leadingIcon = { },
                        )
                        DropdownMenuItem(
                            text = { Text(stringResource(R.string.track_correct_name)) },
                            onClick = { showMenu = false; onCorrectName() },
                            leadingIcon = { },
                        )
                        // Unlike the other items, this one opens the local tag dialog instead of
                        // calling out.
                        DropdownMenuItem(
                            text = { Text(stringResource(R.string.track_add_tag)) },
                            onClick = { showMenu = false; showAddTagDialog = true },
                            leadingIcon = { },
                        )
                        // Delete is offered only when the track reports canDelete.
                        if (track.canDelete) {
                            DropdownMenuItem(
                                text = { Text(stringResource(R.string.track_delete)) },
                                onClick = { showMenu = false; onDelete() },
                                leadingIcon = { },
                            )
                        }
                    }
                }
            }
        }

        // Reaction/vote names summary
        val reactionSummaryText = buildString {
            // Reactions with count 0 are skipped. The separator is written only once something is
            // already in the text, so there is never a leading separator. For example, a reaction
            // with count 2 and names X, Y plus voteCount 1 with voter Z gives "🔥 X, Y · ❌ Z".
            val validReactions = track.reactions.entries.filter { it.value.count > 0 }
            for ((emoji, info) in validReactions) {
                if (isNotEmpty()) append(" · ")
                append(emoji).append(' ')
                append(info.names.joinToString(", "))
            }
            // The vote part depends on voteCount, not on the size of voterNames. A positive count
            // with an empty name list writes the glyph with no names.
            if (track.voteCount > 0) {
                if (isNotEmpty()) append(" · ")
                append("❌ ").append(track.voterNames.joinToString(", "))
            }
        }
        if (reactionSummaryText.isNotEmpty()) {
            Text(
                text = reactionSummaryText,
                style = MaterialTheme.typography.labelSmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                modifier = Modifier.padding(top = 2.dp),
            )
        }

        // Tag chips; clicking a tag reports it via onTagClick
        if (track.tags.isNotEmpty()) {
            // A horizontally scrolling row, composed only when the track has tags. Each tag string
            // is passed to onTagClick as its slug.
            LazyRow(modifier = Modifier.padding(top = 6.dp)) {
                items(track.tags) { tag ->
                    TagPill(label = tag, onClick = { onTagClick(tag) })
                }
            }
        }
    }

    // The dialogs are emitted after the column and driven by the remembered flags. Picking an
    // emoji clears the flag before reporting the pick.
    if (showReactionPicker) {
        EmojiPickerDialog(
            onDismiss = { showReactionPicker = false },
            onEmojiPicked = { emoji ->
                showReactionPicker = false
                onToggleReaction(emoji)
            },
        )
    }

    // Gets the track's own tags and the tags list passed to this row. A choice goes straight to
    // onAddTag. This code clears showAddTagDialog only in onDismiss, so closing after a choice
    // depends on the dialog calling onDismiss.
    if (showAddTagDialog) {
        TagPickerDialog(
            track.tags,
            tags,
            onDismiss = { showAddTagDialog = false },
            onTagChosen = onAddTag,
        )
    }
}

@Composable
private fun DownloadIcon(state: DownloadState, onClick: () -> Unit) {
    // While downloading, a non-clickable spinner sits in a 48dp box, the size of an IconButton's
    // touch target, so the action strip keeps its width. Downloaded shows a check, and tapping it
    // calls the same toggle callback. Every other state shows the arrow.
    when (state) {
        is DownloadState.Downloading -> {
            Box(modifier = Modifier.size(48.dp), contentAlignment = Alignment.Center) {
                CircularProgressIndicator(modifier = Modifier.size(18.dp), strokeWidth = 2.dp)
            }
        }
        is DownloadState.Downloaded -> {
            IconButton(onClick = onClick) { Text("✓") }
        }
        else -> {
            IconButton(onClick = onClick) { Text("↓") }
        }
    }
}

@Composable
internal fun TagPill(
    label: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // A 999dp corner radius rounds both ends fully at any chip height, giving a pill shape.
    Row(
        modifier = modifier
            .border(
                width = 1.dp,
                color = MaterialTheme.colorScheme.outline,
                shape = RoundedCornerShape(999.dp),
            )
            .clickable(onClick = onClick)
            .padding(horizontal = 8.dp, vertical = 2.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = label,
            fontSize = 10.5.sp,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}

/**
 * Declared on RowScope, so it can only be called inside a Row. A chip of mine is filled, and one
 * that is not mine is outlined. A tap toggles the reaction, and a long press toggles the names
 * popover only when there are names. The count is hidden at 0.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun RowScope.ReactionChip(
    emoji: String,
    count: Int,
    mine: Boolean,
    names: List<String>,
    onClick: () -> Unit,
) {
    var expanded by remember { mutableStateOf(false) }
    Box(contentAlignment = Alignment.TopStart) {
        Row(
            modifier = Modifier
                .padding(end = 6.dp)
                .background(
                    color = if (mine) {
                        MaterialTheme.colorScheme.secondaryContainer
                    } else {
                        Color.Transparent
                    },
                    shape = RoundedCornerShape(999.dp),
                )
                .let {
                    // The outline appears only when the reaction is not mine. Mine gets the filled
                    // background instead.
                    if (!mine) it.border(
                        1.dp,
                        MaterialTheme.colorScheme.outline,
                        RoundedCornerShape(999.dp),
                    ) else it
                }
                .combinedClickable(onClick = onClick, onLongClick = { if (names.isNotEmpty()) expanded = !expanded })
                .padding(horizontal = 11.dp, vertical = 6.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(emoji, fontSize = 12.sp)
            if (count > 0) {
                Text(" $count", style = MaterialTheme.typography.bodySmall)
            }
        }
        if (expanded && names.isNotEmpty()) {
            NamesPopover(names = names, onDismiss = { expanded = false })
        }
    }
}

/**
 * Works like ReactionChip, but marks my vote with an error-colored border instead of a fill, and
 * is not bound to RowScope.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun VoteChip(
    count: Int,
    mine: Boolean,
    names: List<String>,
    onClick: () -> Unit,
) {
    var expanded by remember { mutableStateOf(false) }
    Box(contentAlignment = Alignment.TopStart) {
        Row(
            modifier = Modifier
                .let {
                    // With mine false, the chip has no border and no background, only padded text.
                    if (mine) it.border(
                        1.dp,
                        MaterialTheme.colorScheme.error,
                        RoundedCornerShape(999.dp),
                    ) else it
                }
                .combinedClickable(onClick = onClick, onLongClick = { if (names.isNotEmpty()) expanded = !expanded })
                .padding(horizontal = 11.dp, vertical = 6.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(DOWNVOTE_EMOJI, fontSize = 12.sp, color = MaterialTheme.colorScheme.error)
            if (count > 0) {
                Text(" $count", style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.error)
            }
        }
        if (expanded && names.isNotEmpty()) {
            NamesPopover(names = names, onDismiss = { expanded = false })
        }
    }
}

/**
 * Always composed as expanded, so the caller shows or hides it by composing it or not. Tapping any
 * name just dismisses it.
 */
@Composable
private fun NamesPopover(names: List<String>, onDismiss: () -> Unit) {
    DropdownMenu(expanded = true, onDismissRequest = onDismiss) {
        for (name in names) {
            DropdownMenuItem(text = { Text(name) }, onClick = onDismiss)
        }
    }
}

@Preview(showBackground = true)
@Composable
private fun TrackRowPreview() {
    // Sample data with myVote true, so the bordered vote chip shows. With an audioUrl set and
    // canDownload false, the row is neither back-loaded nor dimmed.
    val previewTrack = TrackDto(
        id = 1, source = "youtube", youtubeVideoId = "abc", audioUrl = "/api/tracks/1/audio",
        title = "Never Gonna Give You Up",
        channelTitle = "Rick Astley", artist = "Rick Astley",
        addedByMemberId = 1, addedByName = "Anna", addedAt = "2026-07-16T10:00:00+00:00",
        voteCount = 1, voterNames = listOf("Bram"),
        listenerCount = 1, listenedByMe = false, myVote = true,
        canDelete = false,
        reactions = mapOf("🔥" to ReactionInfoDto(2, false, listOf("Bram", "Anna"))),
        durationSeconds = 214,
    )
    // NotDownloaded falls through to the else branch of DownloadIcon, which shows the arrow.
    val dummyDownloadState = DownloadState.NotDownloaded
    TrackRow(
        track = previewTrack,
        isActive = false,
        downloadState = dummyDownloadState,
        canDownload = false,
        onPlay = {},
        onToggleReaction = {},
        onToggleVote = {},
        onDelete = {},
        onMemberClick = {},
        onToggleDownload = {},
    )
}

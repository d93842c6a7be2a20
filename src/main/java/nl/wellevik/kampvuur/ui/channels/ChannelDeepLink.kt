/*
 * Resolves a deep-link channel id against the loaded list, decides whether to switch away from the
 * open channel, and checks whether the channel state is settled.
 */
package nl.wellevik.kampvuur.ui.channels

import nl.wellevik.kampvuur.network.dto.ChannelDto

internal fun findDeepLinkTarget(
    channels: List<ChannelDto>,
    channelId: Int,
): ChannelDto? {
    return channels.firstOrNull { it.id == channelId }
}

internal fun shouldSwitchToDeepLinkChannel(
    currentlyOpenChannelId: Int?,
    targetChannelId: Int,
): Boolean = currentlyOpenChannelId == null || currentlyOpenChannelId != targetChannelId

/**
 * Settled only after loading ends, and not when the list is empty with an error, since that state
 * cannot show whether a channel exists.
 */
internal fun ChannelsUiState.kanUitspraakDoenOverKanalen(): Boolean =
    !isLoading && (channels.isNotEmpty() || error == null)

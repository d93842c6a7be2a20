/*
 * Swaps in the updated channel by matching id and sorts by position, then by name.
 */
package nl.wellevik.kampvuur.ui.channels

import nl.wellevik.kampvuur.network.dto.ChannelDto

fun replaceAndResortChannels(
    channels: List<ChannelDto>,
    updated: ChannelDto,
): List<ChannelDto> =
    channels.map { if (it.id == updated.id) updated else it }.sortedWith(
        compareBy({ it.position }, { it.name }),
    )

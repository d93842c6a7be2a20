package nl.wellevik.kampvuur.ui.channels

import nl.wellevik.kampvuur.network.dto.ChannelDto

fun splitsKanalen(channels: List<ChannelDto>): ChannelSecties {
    // Each channel lands in exactly one section, keeping its original order.
    val meIn = channels.filter { it.lid }
    return ChannelSecties(
        meIn,
        channels.filter { !it.lid },
    )
}

/** Leden toevoegen mag alleen in een besloten kanaal, en alleen voor wie zelf lid is. */
fun magLedenToevoegen(
    besloten: Boolean,
    lid: Boolean,
): Boolean = besloten && lid

/**
 * Leden verwijderen mag in een besloten kanaal door de aanmaker of een admin.
 */
fun magLedenVerwijderen(
    besloten: Boolean,
    createdByMemberId: Int,
    currentMemberId: Int,
    isAdmin: Boolean,
): Boolean = besloten && (isAdmin || createdByMemberId == currentMemberId)

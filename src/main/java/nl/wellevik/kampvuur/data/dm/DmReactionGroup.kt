package nl.wellevik.kampvuur.data.dm

/**
 * Geaggregeerde reactiegroep op een DM-bericht.
 */
data class DmReactionGroup(
    val emoji: String,
    val count: Int,
    val mine: Boolean,
    val memberIds: List<Int>,
)

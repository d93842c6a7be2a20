package nl.wellevik.kampvuur.ui.home

/** Een openstaande poll of datumpoll. */
data class PendingItem(
    val kind: PendingItemKind,
    val sourceId: Int,
    val title: String,
    val subtitle: String,
    val closesAt: String?,
    val channelId: Int? = null,
    val messageId: Int? = null,
)

package nl.wellevik.kampvuur.data.notifications

/**
 * Notifications to revoke: message ids, channel ids and DM sender member ids,
 * plus an optional badge count.
 */
data class NotificationRevocation(
    val messageIds: List<Int> = emptyList(),
    val channelIds: List<Int> = emptyList(),
    val dmVanMemberIds: List<Int> = emptyList(),
    val badge: Int? = null,
) {
    /** True when there are no ids to revoke; the badge is not considered. */
    val isEmpty: Boolean
        get() = messageIds.isEmpty() && channelIds.isEmpty() && dmVanMemberIds.isEmpty()
}

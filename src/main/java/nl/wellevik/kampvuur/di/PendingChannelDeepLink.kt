package nl.wellevik.kampvuur.di

/** A channel-scoped deep link, carrying an optional message anchor. */
data class PendingChannelDeepLink(val channelId: Int, val messageId: Int? = null)

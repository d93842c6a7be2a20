package nl.wellevik.kampvuur.ui.channels

suspend fun ChannelDetailViewModel.subscribeChatEvents(value: Boolean) {
    // Bij een dichte spoilerpoort geen realtime events.
    if (!value) {
        chatRepository.subscribeChannelEvents(channel.id).collect(ChatEventCollector(this))
    }
}

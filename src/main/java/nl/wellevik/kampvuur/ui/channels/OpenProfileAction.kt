package nl.wellevik.kampvuur.ui.channels

import nl.wellevik.kampvuur.network.dto.ChatMessageDto

// Opens the profile of the message's sender, either a member or a bot.
private class OpenProfileAction(
    private val message: ChatMessageDto,
    private val onOpenBotProfile: (Int) -> Unit,
    private val onOpenMemberProfile: (Int, String?) -> Unit,
) : () -> Unit {
    /**
     * Whether the bot or member callback runs is decided by openProfileFor from the message, not
     * here.
     */
    override fun invoke() {
        openProfileFor(onOpenBotProfile, onOpenMemberProfile, message)
    }
}

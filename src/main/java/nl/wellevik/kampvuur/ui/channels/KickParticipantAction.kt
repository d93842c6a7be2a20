/*
 * Adapts a user id callback to the view model's kick action.
 */
package nl.wellevik.kampvuur.ui.channels

private class KickParticipantAction(private val viewModel: ChannelDetailViewModel) : (Int) -> Unit {
    override fun invoke(userId: Int) = viewModel.onKickParticipant(userId)
}

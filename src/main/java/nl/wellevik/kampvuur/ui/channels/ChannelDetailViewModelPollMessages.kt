/*
 * Loads the newest message page with a spinner unless the gate is closed.
 */
package nl.wellevik.kampvuur.ui.channels

private suspend fun ChannelDetailViewModel.pollMessages() {
    if (!poortDicht()) loadMessages(showSpinner = true)
}

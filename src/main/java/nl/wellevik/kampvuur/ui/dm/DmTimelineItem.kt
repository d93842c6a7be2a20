/*
 * Rows of a DM timeline. A row is either a day separator holding an ISO-8601 string, or a
 * decrypted message with grouping flags.
 */
package nl.wellevik.kampvuur.ui.dm

import nl.wellevik.kampvuur.data.dm.DmDecryptedMessage

sealed interface DmTimelineItem {
    data class DaySeparatorItem(val iso8601: String) : DmTimelineItem
    data class MessageItem(
        val message: DmDecryptedMessage,
        val isFirstInGroup: Boolean,
        val showTimestamp: Boolean,
    ) : DmTimelineItem
}

/*
 * Orders pending messages by createdAtMillis, oldest first.
 */
package nl.wellevik.kampvuur.ui.channels

class PendingMessageCreatedAtComparator<T> : Comparator<PendingMessage> {
    override fun compare(a: PendingMessage, b: PendingMessage): Int {
        val aValue = a.createdAtMillis
        val bValue = b.createdAtMillis
        return compareValues(aValue, bValue)
    }

}

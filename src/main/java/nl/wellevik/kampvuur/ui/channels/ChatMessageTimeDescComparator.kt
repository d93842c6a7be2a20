package nl.wellevik.kampvuur.ui.channels

import kotlinx.coroutines.CoroutineScope

import nl.wellevik.kampvuur.network.dto.ChatMessageDto

class ChatMessageTimeDescComparator<T>(
    private val scope: CoroutineScope,
) : Comparator<ChatMessageDto> {
    /**
     * Newest first: orders by createdAt descending. Timestamps that
     * cannot be parsed sort as OffsetDateTime.MIN, i.e. last.
     */
    override fun compare(a: ChatMessageDto, b: ChatMessageDto): Int {
        // a and b are swapped on purpose: parsing b into aTime gives descending order.
        val aTime = runCatching { java.time.OffsetDateTime.parse(b.createdAt) }.getOrNull()
            ?: java.time.OffsetDateTime.MIN
        val bTime = runCatching { java.time.OffsetDateTime.parse(a.createdAt) }.getOrNull()
            ?: java.time.OffsetDateTime.MIN
        // Two unparseable timestamps both become MIN and compare equal.
        return compareValues(aTime, bTime)
    }

}

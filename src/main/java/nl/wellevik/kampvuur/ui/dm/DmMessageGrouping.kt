/*
 * Turns a decrypted conversation into render items in the given order. Each display timestamp is
 * parsed once up front, a day separator is inserted before the first message of each calendar day,
 * and every message is flagged as the first and/or last of its visual group. breaksGroup decides
 * group boundaries for both the look-back and the look-ahead.
 */
package nl.wellevik.kampvuur.ui.dm

import java.time.Duration
import java.time.OffsetDateTime
import nl.wellevik.kampvuur.data.dm.DmDecryptedMessage
import nl.wellevik.kampvuur.data.dm.displayTimestamp

/**
 * Bouwt de rendertimeline van een gesprek: berichten in de opgehaalde volgorde met
 * dagscheidingen en groepeermarkering.
 */
fun buildDmTimeline(messages: List<DmDecryptedMessage>): List<DmTimelineItem> {
    val items = mutableListOf<DmTimelineItem>()

    // Onleesbare tijdstempels worden null en tellen dan als eigen dag.
    val times = messages.map { runCatching { OffsetDateTime.parse(it.displayTimestamp()) }.getOrNull() }

    messages.forEachIndexed { index, message ->
        val time = times[index]
        val previous = messages.getOrNull(index - 1)
        val previousTime = times.getOrNull(index - 1)

        // Two unparseable neighbours compare equal (null == null), so no separator is placed
        // between them; a parsed and an unparseable neighbour always differ.
        val newDay = index == 0 || previousTime?.toLocalDate() != time?.toLocalDate()
        if (newDay) {
            items += DmTimelineItem.DaySeparatorItem(message.displayTimestamp())
        }

        val isFirstInGroup = previous == null || newDay || breaksGroup(previous, previousTime, message, time)
        val next = messages.getOrNull(index + 1)
        val nextTime = times.getOrNull(index + 1)
        // Uses the same breaksGroup test as the next message's look-back, so adjacent flags stay
        // consistent.
        val isLastInGroup = next == null || breaksGroup(message, time, next, nextTime)
        items += DmTimelineItem.MessageItem(message, isFirstInGroup, isLastInGroup)
    }
    return items
}

/**
 * Splits on a sender change, a date change, or a gap over five whole minutes. toMinutes truncates,
 * so a 5m59s gap stays grouped and 6m splits; abs makes the argument order irrelevant.
 */
private fun breaksGroup(
    message: DmDecryptedMessage,
    time: OffsetDateTime?,
    nextMessage: DmDecryptedMessage,
    nextTime: OffsetDateTime?,
): Boolean =
    message.raw.afzenderId != nextMessage.raw.afzenderId ||
        time?.toLocalDate() != nextTime?.toLocalDate() ||
        (time != null && nextTime != null &&
            Duration.between(time, nextTime).abs().toMinutes() > 5)

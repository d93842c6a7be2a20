/*
 * Tests buildPendingForYou, which merges open polls and date polls into the "Voor jou" card as a
 * HomeBlock. Items are built locally with small helpers. The tests trace which items are dropped
 * and how the rest are sorted by closing time, with no time last. They also check what an empty
 * result gives and how a failed source is handled.
 */
package nl.wellevik.kampvuur.ui.home

import nl.wellevik.kampvuur.data.util.ApiResult
import nl.wellevik.kampvuur.network.dto.DatePollDto
import nl.wellevik.kampvuur.network.dto.DatePollOptionDto
import nl.wellevik.kampvuur.network.dto.PollDto
import org.junit.Assert.assertEquals
import org.junit.Test

/** The "Voor jou" card of the home screen: open polls and unanswered date polls, soonest closing first. */
class HomePendingForYouRulesTest {
    /**
     * A failure that is not a network error, with message "stuk", which the card reports when both
     * sources fail.
     */
    private val mislukt = ApiResult.Failure(500, "stuk", isNetworkError = false)

    /**
     * By default each poll sits in channel 1 with message id 10 + id, so it points at a message.
     */
    private fun poll(id: Int, sluit: String?, kanaal: Int? = 1, bericht: Int? = 10 + id) =
        PollDto(id, "Poll $id", 2, "Bram", "2026-01-01T10:00:00Z", channelId = kanaal, messageId = bericht, closesAt = sluit)

    /**
     * One option per date poll; beschikbaar lists the members who marked it, and gesloten sets
     * closedAt.
     */
    private fun prikker(id: Int, sluit: String?, beschikbaar: List<Int> = emptyList(), gesloten: String? = null) =
        DatePollDto(
            id, "Prikker $id", 2, "Bram", "2026-01-01T10:00:00Z", closesAt = sluit, closedAt = gesloten,
            options = listOf(DatePollOptionDto(1, "2026-02-01", availableMemberIds = beschikbaar)),
        )

    private fun titels(blok: HomeBlock<List<PendingItem>?>) = (blok as HomeBlock.Loaded).value?.map { it.title }

    @Test
    fun bothSourcesMergeSoonestFirstLeavingOutWhatNeedsNothingFromYou() {
        // Worked order: date poll 4 closes before poll 1, poll 2 has no closing time and comes
        // last, and poll 3 has no channel.
        val polls = ApiResult.Success(listOf(poll(1, "2030-03-01T10:00:00Z"), poll(2, null), poll(3, "2030-01-01T10:00:00Z", kanaal = null)))
        val prikkers = ApiResult.Success(
            listOf(
                prikker(4, "2030-02-01T10:00:00Z"),
                prikker(5, "2030-01-15T10:00:00Z", beschikbaar = listOf(1)),
                prikker(6, "2030-01-10T10:00:00Z", gesloten = "2026-01-05T10:00:00Z"),
            ),
        )
        // Poll 3 points at no message, date poll 5 was answered by member 1, date poll 6 is closed.
        assertEquals(listOf("Prikker 4", "Poll 1", "Poll 2"), titels(buildPendingForYou(polls, prikkers, currentMemberId = 1)))
        // Two empty sources give Loaded with null rather than an empty list.
        assertEquals(null, titels(buildPendingForYou(ApiResult.Success(emptyList()), ApiResult.Success(emptyList()), 1)))
    }

    @Test
    fun oneFailingSourceStillShowsTheOtherAndOnlyBothFailingFailTheCard() {
        val prikkers = ApiResult.Success(listOf(prikker(4, null)))
        // With polls failing, the date polls still load, and an item without closesAt is kept.
        assertEquals(listOf("Prikker 4"), titels(buildPendingForYou(mislukt, prikkers, 1)))
        // Only when both sources fail does the card become Failed, carrying the failure message.
        assertEquals(HomeBlock.Failed("stuk"), buildPendingForYou(mislukt, mislukt, 1))
    }
}

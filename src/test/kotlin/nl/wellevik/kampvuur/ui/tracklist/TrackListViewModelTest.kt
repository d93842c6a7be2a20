/*
 * Drives TrackListViewModel against the container's repositories and the per-test backend. It
 * covers loading, search and tag filtering, adding and cancelling YouTube links, votes, reactions,
 * tags, name corrections and deletion. Each test seeds members and tracks on backend first and
 * only then builds the ViewModel through vm(), so the first load already holds them. It then fires
 * actions on the ViewModel and reads the effect back from uiState, the events flow, or the
 * backend's own state.
 */
package nl.wellevik.kampvuur.ui.tracklist

import nl.wellevik.kampvuur.backend.muziek
import nl.wellevik.kampvuur.backend.nummerVan
import nl.wellevik.kampvuur.data.tags.TagCount
import nl.wellevik.kampvuur.ui.StandInApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The shared track list through TrackListViewModel and the app's repositories. */
@RunWith(RobolectricTestRunner::class)
class TrackListViewModelTest : StandInApp() {
    /**
     * Builds the ViewModel from the container's shared objects in the constructor's parameter
     * order. It then holds it in wachtOp until uiState stops reporting isLoading, so a test that
     * reads tracks right after vm() sees the loaded list.
     */
    private fun vm() = TrackListViewModel(
        container.trackRepository,
        container.badgeNotifier,
        container.tagCatalogCache,
        container.youtubeSearchPolicy,
        container.statsRepository,
        container.appVoorgrond.actief,
        container.trackEvents,
    ).also { vm -> wachtOp { !vm.uiState.value.isLoading } }

    /**
     * Finds a track by id in the current uiState. first throws NoSuchElementException when the id
     * is absent, so this only suits tracks the test expects to be listed.
     */
    private fun TrackListViewModel.nummer(id: Int) = uiState.value.tracks.first { it.id == id }

    @Test
    fun theListLoadsAndSearchAndTagFilterNarrowIt() {
        val anna = lid("Anna")
        // Only this track gets the disco tag, so the tag filter later leaves one of the two ABBA
        // results.
        backend.nummerVan(anna, "Dancing Queen", "ABBA").tags += "disco"
        backend.nummerVan(anna, "Waterloo", "ABBA")
        backend.nummerVan(anna, "Africa", "Toto")
        val vm = vm()
        assertEquals(3, vm.uiState.value.tracks.size)

        vm.onSearchChange("abba")
        // The lowercase query abba is expected to find both ABBA tracks and not Africa by Toto.
        // sorted() keeps the check independent of list order.
        assertEquals(listOf("Dancing Queen", "Waterloo"), vm.uiState.value.visibleTracks.map { it.title }.sorted())
        vm.onTagFilterChange("disco")
        assertEquals(listOf("Dancing Queen"), vm.uiState.value.visibleTracks.map { it.title })
    }

    @Test
    fun anAddedLinkIsQueuedAndABadLinkIsRefused() {
        lid("Anna")
        val vm = vm()
        vm.onAddTrack("https://www.youtube.com/watch?v=abcdef123", false)
        // A valid watch link gives an Info event and puts the id from its v parameter in the
        // backend's queue.
        assertEquals(TrackListEvent.Info("Toegevoegd, wordt zo verwerkt"), volgende(vm.events))
        assertEquals("abcdef123", backend.muziek.wachtrij.single().videoId)

        vm.onAddTrack("geen link", false)
        assertEquals(TrackListEvent.Error("Geen geldige YouTube-link"), volgende(vm.events))
    }

    @Test
    fun votingAndUnvotingCountsTheVote() {
        val anna = lid("Anna")
        val id = backend.nummerVan(anna, "Africa").id
        val vm = vm()
        // currentlyVoted tells the ViewModel which way to toggle: false casts a vote and true
        // withdraws it, after which the count must be 0.
        vm.onToggleVote(id, currentlyVoted = false)
        wachtOp { vm.nummer(id).myVote }
        assertEquals(listOf("Anna"), vm.nummer(id).voterNames)
        vm.onToggleVote(id, currentlyVoted = true)
        wachtOp { !vm.nummer(id).myVote }
        assertEquals(0, vm.nummer(id).voteCount)
    }

    @Test
    fun aReactionTogglesOnAndOff() {
        val anna = lid("Anna")
        val id = backend.nummerVan(anna, "Africa").id
        val vm = vm()
        vm.onToggleReaction(id, "🔥")
        wachtOp { vm.nummer(id).reactions["🔥"]?.mine == true }
        vm.onToggleReaction(id, "🔥")
        wachtOp { vm.nummer(id).reactions.isEmpty() }
    }

    @Test
    fun tagsAreAddedAndRemovedAndTheCatalogueFollows() {
        val anna = lid("Anna")
        val id = backend.nummerVan(anna, "Africa").id
        val vm = vm()
        vm.onAddTag(id, "zomer")
        // The catalogue in uiState counts tags across tracks. After one add it must hold exactly
        // zomer with count 1.
        wachtOp { vm.uiState.value.tagCatalog == listOf(TagCount("zomer", 1)) }
        assertEquals(listOf("zomer"), vm.nummer(id).tags)

        // A blank tag must be rejected before any request. The request counter is read first and
        // must be unchanged afterwards, checked without waiting because no request is expected at
        // all.
        val verzoeken = backend.aantalVerzoeken
        vm.onAddTag(id, "  ")
        assertEquals(verzoeken, backend.aantalVerzoeken)

        vm.onRemoveTag(id, "zomer")
        wachtOp { vm.uiState.value.tagCatalog.isEmpty() }
        assertTrue(vm.nummer(id).tags.isEmpty())
    }

    @Test
    fun aNameIsCorrectedAndResetToTheOriginal() {
        val anna = lid("Anna")
        // This raw title is what onResetTrackNameToRaw must restore after the correction has set
        // title, artist and titleFixedByName.
        val id = backend.nummerVan(anna, "toto - africa (official video)").id
        val vm = vm()
        vm.onCorrectName(id, "Africa", "Toto")
        wachtOp { vm.nummer(id).title == "Africa" }
        assertEquals("Toto", vm.nummer(id).artist)
        assertEquals("Anna", vm.nummer(id).titleFixedByName)

        vm.onResetTrackNameToRaw(id)
        wachtOp { vm.nummer(id).title == "toto - africa (official video)" }
    }

    @Test
    fun ownTracksAreDeletedOthersAreRefused() {
        // Bram owns one track and Anna the other. Only the delete of Anna's own track may go
        // through.
        val bram = backend.voegLidToe("Bram", "bram", "x")
        val anna = lid("Anna")
        val eigen = backend.nummerVan(anna, "Africa").id
        val vanBram = backend.nummerVan(bram, "Waterloo").id
        val vm = vm()
        vm.onDelete(eigen)
        wachtOp { vm.uiState.value.tracks.none { it.id == eigen } }

        vm.onDelete(vanBram)
        assertEquals(TrackListEvent.Error("Alleen wie het toevoegde mag het verwijderen"), volgende(vm.events))
        // The refused delete leaves Bram's track in the list.
        assertTrue(vm.uiState.value.tracks.any { it.id == vanBram })
    }

    @Test
    fun aPendingAdditionIsListedAndCancelled() {
        lid("Anna")
        val vm = vm()
        vm.onAddTrack("https://youtu.be/abcdef123", false)
        // Takes the add's event off the events flow. pendingTracks is then expected to fill after
        // an explicit refresh.
        volgende(vm.events)
        vm.refresh()
        wachtOp { vm.uiState.value.pendingTracks.size == 1 }
        vm.onCancelPending(vm.uiState.value.pendingTracks.single().id)
        wachtOp { vm.uiState.value.pendingTracks.isEmpty() }
        // Cancelling must empty the backend's queue too, not only the pending list in uiState.
        assertFalse(backend.muziek.wachtrij.isNotEmpty())
    }
}

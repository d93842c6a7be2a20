/*
 * Runs the personal queue through PlayerViewModel, built from container repositories, against the
 * tracks, per-member order and seeds held in backend.muziek. The vm helper seeds five tracks for
 * Anna. herlaad forces a fresh load and returns the queue ids. Each test compares those ids, or
 * the shuffle seed, with what the backend holds.
 */
package nl.wellevik.kampvuur.ui.player

import nl.wellevik.kampvuur.backend.muziek
import nl.wellevik.kampvuur.backend.nummerVan
import nl.wellevik.kampvuur.data.track.ReorderDirection
import nl.wellevik.kampvuur.ui.StandInApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The personal queue through PlayerViewModel and QueueRepository. Robolectric binds no
 * media service, so the Media3 controller never connects; the queue calls do not need it.
 */
@RunWith(RobolectricTestRunner::class)
class PlayerViewModelTest : StandInApp() {
    /**
     * Each call creates Anna and the tracks "Nummer 0" to "Nummer 4", so each test calls it once.
     */
    private fun vm(): PlayerViewModel {
        val anna = lid("Anna")
        repeat(5) { backend.nummerVan(anna, "Nummer $it") }
        return PlayerViewModel(
            container.queueRepository,
            container.trackRepository,
            container.playerControllerRepository,
            container.badgeNotifier,
            container.trackDownloadRepository,
            container.appVoorgrond.actief,
        )
    }

    /**
     * The identity check (!==) against the list from before loadQueue lets the wait tell a new
     * result from the old one even when the ids are equal; without it the wait could pass on the
     * previous list.
     */
    private fun PlayerViewModel.herlaad(): List<Int> {
        val voor = uiState.value.queueTracks
        loadQueue()
        wachtOp { !uiState.value.isLoading && uiState.value.queueTracks !== voor }
        return uiState.value.queueTracks.map { it.id }
    }

    @Test
    fun aTrackMovesUpAndDownInMyQueue() {
        val vm = vm()
        val voor = vm.herlaad()
        vm.onReorder(voor[2], ReorderDirection.UP)
        // backend.muziek.volgorde holds exactly one order, because single() would throw otherwise.
        // Moving the third track up puts it at index 1: the ids [a,b,c,d,e] become [a,c,b,d,e].
        wachtOp { backend.muziek.volgorde.values.single()[1] == voor[2] }
        // The accepted move reloads the queue by itself.
        wachtOp { vm.uiState.value.queueTracks.map { it.id } == listOf(voor[0], voor[2], voor[1]) + voor.drop(3) }
        assertEquals(listOf(voor[0], voor[2], voor[1]) + voor.drop(3), vm.herlaad())
        // Track 999 is not in the queue, so the move is refused with an Error event and the order
        // is left alone.
        vm.onReorder(999, ReorderDirection.DOWN)
        assertEquals(PlayerEvent.Error("Nummer staat niet in je wachtrij"), volgende(vm.events))
    }

    @Test
    fun reshufflingGivesANewSeed() {
        val vm = vm()
        vm.herlaad()
        val seed = vm.uiState.value.shuffleSeed
        vm.onReshuffle()
        wachtOp { vm.uiState.value.shuffleSeed != seed && !vm.uiState.value.isLoading }
        // Only checks that the new seed differs from the old one and is not 0; the seed's value
        // itself is not predicted.
        assertNotEquals(0L, vm.uiState.value.shuffleSeed)
    }

    @Test
    fun adoptingSomeonesSeedGivesTheirOrder() {
        val vm = vm()
        val bram = backend.voegLidToe("Bram", "bram", "x")
        // Seed 4242 is registered for Bram on the backend, so adopting it is accepted.
        backend.muziek.seed[bram.id] = 4242L
        vm.herlaad()
        vm.onAdoptSeed(4242L)
        wachtOp { vm.uiState.value.shuffleSeed == 4242L && !vm.uiState.value.isLoading }
        // The expected order is all backend tracks shuffled with kotlin.random.Random(4242), so
        // the test ties the queue order for an adopted seed to that shuffle.
        val zijnVolgorde = backend.muziek.nummers.map { it.id }.shuffled(kotlin.random.Random(4242L))
        assertEquals(zijnVolgorde, vm.uiState.value.queueTracks.map { it.id })

        // A negative seed is refused with "Ongeldige shuffle-code".
        vm.onAdoptSeed(-1L)
        assertEquals(PlayerEvent.Error("Ongeldige shuffle-code"), volgende(vm.events))
    }
}

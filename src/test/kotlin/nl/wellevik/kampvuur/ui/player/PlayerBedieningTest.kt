/*
 * Checks that PlayerViewModel's controls change nothing without a media controller, and that
 * ScrubBar turns a tap into a position in proportion to the bar's width, even after the width held
 * in Compose state changes.
 */
package nl.wellevik.kampvuur.ui.player

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.click
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.unit.dp
import nl.wellevik.kampvuur.backend.nummerVan
import nl.wellevik.kampvuur.ui.SchermRegel
import nl.wellevik.kampvuur.ui.StandInApp
import nl.wellevik.kampvuur.ui.player.components.ScrubBar
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The player controls of PlayerViewModel. Robolectric binds no media session, so the
 * ViewModel gets no controller: the controls must then leave playback alone, while a seek shows its
 * spot at once and the queue still loads.
 */
@RunWith(RobolectricTestRunner::class)
class PlayerBedieningTest : StandInApp() {
    @get:Rule
    val compose = SchermRegel()

    @Test
    fun withoutAControllerPlayDoesNothingAndASeekStillShowsItsPosition() {
        val anna = lid("Anna")
        backend.nummerVan(anna, "Africa")
        val vm = PlayerViewModel(
            container.queueRepository, container.trackRepository, container.playerControllerRepository,
            container.badgeNotifier, container.trackDownloadRepository, container.appVoorgrond.actief,
        )
        // Loading the queue needs no controller, so queueTracks fills with the one track Anna
        // added.
        vm.loadQueue()
        wachtOp { vm.uiState.value.queueTracks.isNotEmpty() }
        vm.onPlayPause()
        vm.onNext()
        vm.onSelectQueueItem(vm.uiState.value.queueTracks.single().id)
        vm.onSeekTo(42_000)
        // The seek shows 42_000 ms at once. isPlaying stays false and no current track is set, so
        // play, next and select had no effect.
        assertEquals(false to 42_000L, vm.uiState.value.isPlaying to vm.uiState.value.positionMs)
        assertEquals(null, vm.uiState.value.currentTrackId)
    }

    @Test
    fun aTapOnTheScrubBarSeeksToItsSpotAlsoAfterTheBarChangesWidth() {
        var breedte by mutableStateOf(100.dp)
        var gezocht = -1L
        // The bar sits in a Box whose width is Compose state, so changing breedte recomposes it at
        // the new size.
        compose.toon { Box(Modifier.width(breedte)) { ScrubBar(0, 60_000, onSeekTo = { gezocht = it }) } }
        compose.onRoot().performTouchInput { click(Offset(25.dp.toPx(), 10f)) }
        // 25 dp of 100 dp is a quarter, and a quarter of 60_000 is 15_000 ms.
        assertEquals(15_000L, gezocht)
        breedte = 200.dp
        compose.waitForIdle()
        compose.onRoot().performTouchInput { click(Offset(100.dp.toPx(), 10f)) }
        // At 200 dp wide, a tap at 100 dp is half the bar, so it seeks to 30_000 ms. That only
        // works if the bar uses its new width.
        assertEquals(30_000L, gezocht)
    }
}

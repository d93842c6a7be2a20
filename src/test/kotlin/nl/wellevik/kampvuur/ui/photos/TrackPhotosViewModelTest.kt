/*
 * Runs one track's photos through TrackPhotosViewModel over container.trackPhotosRepository and
 * checks the results against the photo list and stored files in backend.muziekExtra. One test does
 * load, upload, delete and a missing-track load in order, so each step starts from the state the
 * step before it left.
 */
package nl.wellevik.kampvuur.ui.photos

import android.net.Uri
import java.io.File
import java.time.Instant
import nl.wellevik.kampvuur.backend.muziekExtra
import nl.wellevik.kampvuur.backend.nummerVan
import nl.wellevik.kampvuur.network.dto.TrackPhotoDto
import nl.wellevik.kampvuur.ui.StandInApp
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A track's photos through TrackPhotosViewModel as AppLagenLaag builds it. */
@RunWith(RobolectricTestRunner::class)
class TrackPhotosViewModelTest : StandInApp() {
    @Test
    fun aPhotoIsAddedWithItsCaptionAndOnlyOwnPhotosAreDeleted() {
        val anna = lid("Anna")
        // Bram is added directly on the backend, so he is a second member and not the one the app
        // acts for.
        val bram = backend.voegLidToe("Bram", "bram", "x")
        val nummer = backend.nummerVan(anna, "Africa")
        // Photo 500 is placed on the backend by hand with Bram as its owner, so the first load
        // must show it and a later delete of it must be refused.
        backend.muziekExtra.fotos += TrackPhotoDto(500, nummer.id, bram.id, bram.naam, null, Instant.now().toString(), "/media/x")
        val vm = TrackPhotosViewModel(container.trackPhotosRepository, nummer.id)
        wachtOp { !vm.uiState.value.isLoading }
        assertEquals(listOf(500), vm.uiState.value.photos.map { it.id })

        // The 256 bytes run 0 to 255, so the byte comparison after the upload catches any change
        // to the file.
        val foto = File(app.cacheDir, "kampvuur.jpg").apply { writeBytes(ByteArray(256) { it.toByte() }) }
        vm.onUpload(Uri.fromFile(foto), "Bij het vuur")
        wachtOp { vm.uiState.value.photos.size == 2 && !vm.uiState.value.isUploading }
        val nieuw = vm.uiState.value.photos.last()
        // The caption must arrive unchanged, and the uploader must be Anna, the member that lid
        // created.
        assertEquals("Bij het vuur" to anna.id, nieuw.caption to nieuw.uploadedByMemberId)
        assertArrayEquals(foto.readBytes(), backend.muziekExtra.fotoBestanden[nieuw.id])

        // Deleting Bram's photo fails with an Error event. Deleting Anna's own upload then
        // succeeds and leaves only photo 500.
        vm.onDelete(500)
        assertEquals(TrackPhotosEvent.Error("Kon foto niet verwijderen"), volgende(vm.events))
        vm.onDelete(nieuw.id)
        wachtOp { vm.uiState.value.photos.size == 1 }

        // No track has id 999, so this load ends with an error text instead of photos.
        val weg = TrackPhotosViewModel(container.trackPhotosRepository, 999)
        wachtOp { weg.uiState.value.error != null }
        assertEquals("Nummer niet gevonden", weg.uiState.value.error)
    }
}

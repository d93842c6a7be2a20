/*
 * Checks the album helper functions directly, without a backend: voegFotosToe merging picks,
 * uploadFotosOpVolgorde sending a batch in order, the permission checks, and albumOndertitel
 * building the subtitle. It runs under Robolectric so that Uri.parse works.
 */
package nl.wellevik.kampvuur.ui.albums

import android.net.Uri
import kotlinx.coroutines.runBlocking
import nl.wellevik.kampvuur.data.util.ApiResult
import nl.wellevik.kampvuur.network.dto.AlbumOut
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The album rules: picking photos, the upload batch, who may do what, and the subtitle. */
@RunWith(RobolectricTestRunner::class)
class AlbumRulesTest {
    private fun keuze(naam: String) = AlbumFotoKeuze(Uri.parse("content://fotos/$naam"), naam)

    @Test
    fun aPhotoPickedTwiceIsKeptOnceAndAFailedUploadDoesNotStopTheRest() = runBlocking {
        // A pick already in the stack, or repeated in the new list, is kept once, in first-seen
        // order.
        val stapel = voegFotosToe(listOf(keuze("a")), listOf(keuze("a"), keuze("b"), keuze("b")))
        assertEquals(listOf("a", "b"), stapel.map { it.naam })

        val geslaagd = mutableListOf<String>()
        val fouten = uploadFotosOpVolgorde(
            stapel + keuze("c"),
            upload = { index, k -> if (index == 0) ApiResult.Failure(null, null, isNetworkError = true) else ApiResult.Success(k.naam) },
            onGeslaagd = { geslaagd += it },
        )
        assertEquals(listOf("b", "c"), geslaagd)
        assertEquals(listOf(AlbumFotoFout("a", "de verbinding viel weg")), fouten)
    }

    @Test
    fun theUploaderOrAManagerDeletesAPhotoAndOnlyMembersAddToAClosedAlbum() {
        val album = AlbumOut(1, "Zomer", besloten = true, aangemaaktDoorMemberId = 1, aangemaaktDoorNaam = "A", createdAt = "")
        assertTrue(magFotoVerwijderen(uploadedByMemberId = 2, album = album, currentMemberId = 2, role = "lid"))
        // Member 1 created the album, so they may delete a photo uploaded by member 3.
        assertTrue(magFotoVerwijderen(uploadedByMemberId = 3, album = album, currentMemberId = 1, role = "lid"))
        assertFalse(magFotoVerwijderen(uploadedByMemberId = 3, album = album, currentMemberId = 2, role = "lid"))
        // Creating the album is not enough to change another member's caption.
        assertFalse(magBijschriftWijzigen(uploadedByMemberId = 3, currentMemberId = 1))
        assertTrue(magAlbumLedenToevoegen(besloten = true, lid = true))
        // Adding members is only allowed for a closed album.
        assertFalse(magAlbumLedenToevoegen(besloten = false, lid = true))
    }

    @Test
    fun theSubtitleLeavesOutWhatIsMissingAndCountsInSingularAtOne() {
        val album = AlbumOut(1, "Zomer", besloten = false, aangemaaktDoorMemberId = 1, aangemaaktDoorNaam = "A", createdAt = "", aantalFotos = 1, aantalLeden = 0)
        // A blank date is left out, one photo is written singular, and zero members still shows as
        // 0 leden.
        assertEquals("1 foto · 0 leden", albumOndertitel(album, " "))
        assertEquals("13 juli 2026 · LAN 3 · 1 foto · 0 leden", albumOndertitel(album.copy(koppelingNaam = "LAN 3"), "13 juli 2026"))
    }
}

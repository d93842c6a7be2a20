/*
 * Runs the album ViewModels against albums that album() puts straight onto the backend. Anna is
 * logged in and Bram is added without logging in, so Bram's albums count as other people's.
 * detail() builds AlbumDetailViewModel for one album id. Results are read from uiState, from
 * collected events, or from the backend Album's own fields.
 */
package nl.wellevik.kampvuur.ui.albums

import android.net.Uri
import java.io.File
import nl.wellevik.kampvuur.backend.Album
import nl.wellevik.kampvuur.backend.Lid
import nl.wellevik.kampvuur.backend.albums
import nl.wellevik.kampvuur.data.albums.AlbumKoppeling
import nl.wellevik.kampvuur.network.dto.AlbumFotoOut
import nl.wellevik.kampvuur.network.dto.AlbumOut
import nl.wellevik.kampvuur.ui.StandInApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The album ViewModels as AlbumsDestination builds them, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class AlbumViewModelsTest : StandInApp() {
    private val anna = lid("Anna")
    private val bram = lid("Bram", inloggen = false)
    private val c = container

    private fun album(naam: String, door: Lid, besloten: Boolean = false, vararg leden: Lid): Album {
        // Ids follow the number of stored albums, so the first album gets 1 and the second 2.
        val id = backend.albums.albums.size + 1
        return Album(AlbumOut(id, naam, besloten = besloten, aangemaaktDoorMemberId = door.id, aangemaaktDoorNaam = door.naam, createdAt = "2026-07-01T10:00:00Z"))
            .also { a -> a.leden += leden.map { it.id }; backend.albums.albums += a }
    }

    private fun detail(id: Int) = vm { AlbumDetailViewModel(c.albumsRepository, c.membersRepository, id, false) }

    @Test
    fun myAlbumsComeFirstAndAClosedAlbumOfOthersStaysHidden() {
        album("Zomerkamp", anna, false, anna)
        album("Bram's fietstocht", bram, false, bram)
        // Bram's closed album, of which Anna is no member, must appear in neither section.
        album("Geheim", bram, true, bram)
        val vm = vm { AlbumsListViewModel(c.albumsRepository) }
        wachtOp { !vm.uiState.value.isLoading }
        val secties = vm.uiState.value.secties
        assertEquals(listOf("Zomerkamp"), secties.mijnAlbums.map { it.naam })
        assertEquals(listOf("Bram's fietstocht"), secties.andereAlbums.map { it.naam })
    }

    @Test
    fun anAlbumIsCreatedWithATrimmedNameAndALinkToAMissingPartyIsRefused() {
        val vm = vm { AlbumFormViewModel(c.albumsRepository, c.agendaRepository, c.lanRepository) }
        val events = verzamel(vm.events)
        vm.onNaam("  Zomerkamp  ")
        // Party 99 was never created, so saving is refused with a readable error; clearing the
        // link lets the next save through.
        vm.onKoppeling(AlbumKoppeling.Party(99))
        vm.opslaan()
        wachtOp { vm.uiState.value.fout != null }
        assertEquals("Die LAN-party bestaat niet", vm.uiState.value.fout)

        vm.onKoppeling(AlbumKoppeling.Geen)
        vm.opslaan()
        wachtOp { events.isNotEmpty() }
        // The saved album comes back with the surrounding spaces trimmed from its name.
        assertEquals("Zomerkamp", (events.single() as AlbumFormEvent.Opgeslagen).album.naam)
    }

    @Test
    fun membersJoinAreAddedAndRemovedAndTheDeletedAlbumCloses() {
        val open = album("Open", bram, false, bram)
        val vm = detail(open.velden.id)
        val events = verzamel(vm.events)
        wachtOp { vm.uiState.value.album != null }
        // Anna joins Bram's open album, raising its member count from 1 to 2.
        vm.onZetLidmaatschap(true)
        wachtOp { vm.uiState.value.album?.lid == true }
        assertEquals(2, vm.uiState.value.album?.aantalLeden)

        val besloten = album("Besloten", anna, true, anna)
        val beheer = detail(besloten.velden.id)
        wachtOp { beheer.uiState.value.album != null }
        beheer.onVoegLidToe(bram.id)
        wachtOp { beheer.uiState.value.leden.size == 2 }
        beheer.onVerwijderLid(bram.id)
        wachtOp { beheer.uiState.value.leden.size == 1 }
        beheer.onVerwijderAlbum()
        // Compares by identity, since the deleted Album object itself must be gone from the
        // backend list.
        wachtOp { backend.albums.albums.none { it === besloten } }

        // Removing the album behind the ViewModel's back and reloading must yield
        // BestaatNietVoorMij.
        backend.albums.albums -= open
        vm.load()
        wachtOp { events.contains(AlbumDetailEvent.BestaatNietVoorMij) }
    }

    @Test
    fun pickedPhotosAreSentOneByOneWithTheirCaption() {
        val zomer = album("Zomer", anna, false, anna)
        val bestanden = listOf("vuur.jpg", "tent.jpg").map { naam ->
            File(app.cacheDir, naam).apply { writeBytes(ByteArray(64) { it.toByte() }) }
        }
        val vm = detail(zomer.velden.id)
        wachtOp { vm.uiState.value.album != null }
        vm.onFotosGekozen(bestanden.map { AlbumFotoKeuze(Uri.fromFile(it), it.name) })
        vm.onBijschriftGewijzigd("Kampvuur")
        vm.onVerstuurFotos()
        // The batch is done once both photos are shown and the pick list is empty.
        wachtOp { vm.uiState.value.fotos.size == 2 && vm.uiState.value.keuzes.isEmpty() }
        assertTrue(vm.uiState.value.fotoFouten.isEmpty())
        // The caption set once is stored with every photo of the batch.
        assertEquals(listOf("Kampvuur", "Kampvuur"), zomer.fotos.map { it.bijschrift })
        assertEquals(64, zomer.bestanden.values.first().size)
    }

    @Test
    fun onlyTheUploaderChangesACaptionAndAPhotoIsDeleted() {
        val zomer = album("Zomer", anna, false, anna)
        zomer.fotos += AlbumFotoOut(1, "f/1", "f/1/k", null, anna.id, "Anna", "2026-07-01T10:00:00Z")
        zomer.fotos += AlbumFotoOut(2, "f/2", "f/2/k", null, bram.id, "Bram", "2026-07-01T10:00:00Z")
        val vm = detail(zomer.velden.id)
        wachtOp { vm.uiState.value.fotos.size == 2 }
        vm.onZetBijschrift(1, "Het vuur")
        wachtOp { vm.uiState.value.fotos.first().bijschrift == "Het vuur" }
        // Photo 2 was uploaded by Bram, so Anna's caption change is refused with the message
        // below.
        vm.onZetBijschrift(2, "Niet van mij")
        wachtOp { vm.uiState.value.fout != null }
        assertEquals("Alleen wie de foto plaatste kan het bijschrift wijzigen.", vm.uiState.value.fout)

        vm.onVerwijderFoto(1)
        wachtOp { vm.uiState.value.fotos.map { it.id } == listOf(2) }
        // The album's own photo count follows the deletion.
        assertEquals(1, vm.uiState.value.album?.aantalFotos)
    }
}

/*
 * Marks a private conversation read from GesprekkenViewModel. Bram sends Anna two messages through
 * dmRepository and takes back the second, and then Anna logs in. The list must show one private
 * row with 2 unread and a Verwijderd preview. onMarkeerPriveGelezen must then bring the count to 0
 * and store the last message's id as Anna's read point on the backend.
 */
package nl.wellevik.kampvuur.ui.gesprekken

import java.util.UUID
import kotlinx.coroutines.runBlocking
import nl.wellevik.kampvuur.backend.prive
import nl.wellevik.kampvuur.data.util.ApiResult
import nl.wellevik.kampvuur.ui.StandInApp
import nl.wellevik.kampvuur.ui.dm.metDm
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The private half of marking read: a private conversation marked read from the conversation list. */
@RunWith(RobolectricTestRunner::class)
class PriveGelezenTest : StandInApp() {
    @Test
    fun aPrivateConversationIsMarkedReadUpToItsLastMessageFromTheList() {
        val anna = metDm("Anna")
        val bram = metDm("Bram")
        runBlocking {
            container.dmRepository.sendTextMessage(bram.id, anna.id, UUID.randomUUID().toString(), "Hoi")
            val tweede = container.dmRepository.sendTextMessage(bram.id, anna.id, UUID.randomUUID().toString(), "Kom je ook?")
            // Taken back: a text preview would go through SpoilerDetector, whose hidden pattern is empty.
            container.dmRepository.deleteMessage((tweede as ApiResult.Success).value.out.id)
            // Anna logs in after the messages exist, so the list is read from her side.
            container.sessionRepository.loginWithPassword(anna.gebruikersnaam!!, anna.wachtwoord)
        }

        val lijst = GesprekkenViewModel(
            container.gesprekkenApi, container.membersRepository, container.dmRepository,
            container.inAppNotificationsRepository, container.gesprekkenSorteringStore, container.spoilerpoort,
            anna.id, container.appVoorgrond.actief,
        )
        // Waits on voorproefjes, since the preview asserted below must be present; the row is read
        // from the same state.
        wachtOp { lijst.uiState.value.voorproefjes.isNotEmpty() }
        val rij = lijst.uiState.value.rijen.single() as GesprekRij.Prive
        // Both messages count as unread, the deleted one included.
        assertEquals(2, rij.ongelezen)
        // The deleted last message decides the preview, keyed by the other member's id.
        assertEquals(Voorproefje.Verwijderd, lijst.uiState.value.voorproefjes[bram.id])

        lijst.onMarkeerPriveGelezen(rij)
        wachtOp { lijst.uiState.value.rijen.single().ongelezen == 0 }
        // The read point is the id of the row's last message, the deleted one, stored under
        // (reader, other member).
        assertEquals(rij.gesprek.laatsteBericht!!.id, backend.prive.gelezenTot[anna.id to bram.id])
    }
}

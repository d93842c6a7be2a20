package nl.wellevik.kampvuur.ui.games

import nl.wellevik.kampvuur.backend.Quizvraag
import nl.wellevik.kampvuur.backend.games
import nl.wellevik.kampvuur.backend.voegQuizvraagToe
import nl.wellevik.kampvuur.ui.StandInApp
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Starting a solo game through GamesViewModel as GamesDestination builds it. */
@RunWith(RobolectricTestRunner::class)
class SoloSpelTest : StandInApp() {
    @Test
    fun aSoloGameIsCreatedAndStartedAndAnUnknownGameIsRefused() {
        val anna = lid("Anna")
        // Seeds one question for "songpop", with the correct answer at index 1, before the view
        // model starts the game.
        backend.voegQuizvraagToe("songpop", Quizvraag("Welk nummer?", listOf("Fout", "Goed"), 1))
        val vm = GamesViewModel(
            container.gamesRepository, container.dagquizApi, container.gamesPreferencesRepository, anna.id, container.appVoorgrond.actief,
        )
        vm.onPlaySolo("songpop")
        val klaar = volgende(vm.events) as GamesEvent.SessionReady
        val sessie = backend.games.sessies.single { it.id == klaar.sessionId }
        // The session is checked on the server side: solo mode, already active, hosted by Anna.
        assertEquals(Triple("solo", "active", anna.id), Triple(sessie.modus, sessie.status, sessie.host.id))
        // Waits until the first start is no longer marked as starting, so the second call does not
        // overlap it.
        wachtOp { !vm.uiState.value.isStartingSession }

        vm.onPlaySolo("bestaat-niet")
        assertEquals(GamesEvent.Error("Onbekend spel"), volgende(vm.events))
    }
}

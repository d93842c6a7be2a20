/*
 * Tests GameLibraryViewModel on the test backend. The platform list equals the backend's
 * SPELPLATFORMS. A new game's name is trimmed and the list is sorted by name. The current member
 * can own a game on a platform and give that up again. A game can only be deleted by the member
 * who added it.
 */
package nl.wellevik.kampvuur.ui.gamelibrary

import nl.wellevik.kampvuur.backend.SPELPLATFORMS
import nl.wellevik.kampvuur.backend.Spel
import nl.wellevik.kampvuur.backend.muziekExtra
import nl.wellevik.kampvuur.ui.StandInApp
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The game library through GameLibraryViewModel as GameLibraryDestination builds it. */
@RunWith(RobolectricTestRunner::class)
class GameLibraryViewModelTest : StandInApp() {
    @Test
    fun gamesAreAddedOwnedPerPlatformAndOnlyTheAdderDeletesOne() {
        val anna = lid("Anna")
        // Catan has id 100 and was added by Bram, so Anna's delete of it must be refused.
        backend.muziekExtra.spellen += Spel(100, "Catan", backend.voegLidToe("Bram", "bram", "x"))
        val vm = GameLibraryViewModel(container.gameLibraryRepository, container.appVoorgrond.actief)
        wachtOp { vm.uiState.value.platforms.isNotEmpty() }
        assertEquals(SPELPLATFORMS, vm.uiState.value.platforms)

        // The name has spaces around it and the optional fields are empty or blank. The game is
        // expected under the trimmed name "Azul".
        vm.onCreate("  Azul ", null, null, null, " ")
        wachtOp { vm.uiState.value.games.size == 2 }
        assertEquals(listOf("Azul", "Catan"), vm.uiState.value.games.map { it.name })
        // Azul sorts before Catan, so first() is the new game.
        val azul = vm.uiState.value.games.first().id
        // The platform is trimmed too, so " Switch " is stored as "Switch" with Anna as owner.
        vm.onAddOwnership(azul, " Switch ")
        wachtOp { vm.uiState.value.games.first().owners.isNotEmpty() }
        assertEquals(listOf(anna.id to "Switch"), vm.uiState.value.games.first().owners.map { it.memberId to it.platform })
        vm.onRemoveOwnership(azul, "Switch")
        wachtOp { vm.uiState.value.games.first().owners.isEmpty() }

        vm.onDelete(100)
        // volgende reads the next event. Deleting another member's game yields this error instead
        // of removing the game.
        assertEquals(GameLibraryEvent.Error("Kon spel niet verwijderen — alleen de toevoeger mag dit"), volgende(vm.events))
        vm.onDelete(azul)
        wachtOp { vm.uiState.value.games.map { it.name } == listOf("Catan") }
    }
}

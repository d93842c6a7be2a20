/*
 * Switches notification kinds per member through AccountNotificationsViewModel on
 * container.notificationsRepository; the kinds and each member's choices live in
 * backend.instellingen. A kind with standaard = true shows as on for a member with no saved
 * choice. The failed case checks that the switch changes at once and is set back when the server
 * refuses.
 */
package nl.wellevik.kampvuur.ui.profile.settings

import nl.wellevik.kampvuur.backend.instellingen
import nl.wellevik.kampvuur.network.dto.NotificationSoortDto
import nl.wellevik.kampvuur.ui.StandInApp
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Notification kinds switched per member, through AccountNotificationsViewModel. */
@RunWith(RobolectricTestRunner::class)
class AccountNotificationsViewModelTest : StandInApp() {
    @Test
    fun aKindIsSwitchedOffAndAFailedSaveRollsBack() {
        backend.instellingen.soorten += NotificationSoortDto("agenda", "Nieuwe afspraken", standaard = true)
        val anna = lid("Anna")
        val vm = AccountNotificationsViewModel(container.notificationsRepository)
        wachtOp { !vm.uiState.value.isLoading }
        // Anna has saved nothing, so the kind's default true is what the screen shows.
        assertEquals(mapOf("agenda" to true), vm.uiState.value.voorkeuren)

        // Once savingKeys is empty, the save has finished and the backend holds false for Anna.
        vm.onToggle("agenda", false)
        wachtOp { vm.uiState.value.savingKeys.isEmpty() }
        assertEquals(false, backend.instellingen.voorkeuren[anna.id]?.get("agenda"))

        // The server no longer knows the kind: the switch shows the new value, then rolls back.
        backend.instellingen.soorten.clear()
        // voorkeuren already reads true right after the call, before the server answers. After the
        // Error event it is back to false.
        vm.onToggle("agenda", true)
        assertEquals(true, vm.uiState.value.voorkeuren["agenda"])
        assertEquals(AccountNotificationsEvent.Error("Onbekende meldingssoort"), volgende(vm.events))
        assertEquals(mapOf("agenda" to false), vm.uiState.value.voorkeuren)
    }
}

/*
 * Exercises ChannelSettingsViewModel for one channel against the backend: the saved notification
 * keys, turning one off, setting and clearing a snooze, and a toggle that fails. The member is
 * added in a field initializer, logs in through sessionRepository, and the ViewModel is built from
 * the ChannelDto read back from channelRepository. Each action is checked first in uiState and
 * then, once saving has ended, in backend.praat's preferences and snooze maps. The failing case
 * clears the backend's sessions and listens on events to learn when the failure arrived.
 */
package nl.wellevik.kampvuur.ui.channels

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import nl.wellevik.kampvuur.backend.kanaalVan
import nl.wellevik.kampvuur.backend.praat
import nl.wellevik.kampvuur.data.util.ApiResult
import nl.wellevik.kampvuur.ui.StandInApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A channel's notification kinds and snooze, as ChannelsDestination opens its settings. */
@RunWith(RobolectricTestRunner::class)
class ChannelSettingsViewModelTest : StandInApp() {
    /**
     * The app's container, which supplies every repository the ViewModel needs.
     */
    private val c = app.container
    private val anna = backend.voegLidToe("Anna", "anna", "vuur-en-vlam")

    @Test
    fun aKindIsSwitchedOnTheServerAFailedSwitchRollsBackAndTheChannelCanBeSnoozed() {
        val kanaal = backend.kanaalVan(anna, "Algemeen")
        runBlocking { c.sessionRepository.loginWithPassword("anna", "vuur-en-vlam") }
        // Anna's only channel is the one just created, so single holds.
        val dto = runBlocking { (c.channelRepository.getChannels() as ApiResult.Success).value.single() }
        val vm = ChannelSettingsViewModel(
            repository = c.channelNotificationsRepository,
            chatRepository = c.chatRepository,
            membersRepository = c.membersRepository,
            channelRepository = c.channelRepository,
            lidmaatschapRepository = c.channelLidmaatschapRepository,
            spoilerpoort = c.spoilerpoort,
            spoilerwachtRepository = c.spoilerwachtRepository,
            channel = dto,
            canManageProfile = true,
            isAdmin = false,
        )
        // Both flags are checked, so savedKeys is read only after the first load has finished.
        wachtOp { vm.uiState.value.hasLoaded && !vm.uiState.value.isLoading }
        assertEquals(setOf("bericht", "noemen"), vm.uiState.value.savedKeys)

        // onToggle changes savedKeys at once, before the server answers; savingKeys empties when
        // the request ends.
        vm.onToggle("bericht", false)
        assertEquals(setOf("noemen"), vm.uiState.value.savedKeys)
        wachtOp { vm.uiState.value.savingKeys.isEmpty() }
        // The backend stores false for this key under the pair of member and channel.
        assertEquals(false, backend.praat.voorkeuren[anna.id to kanaal.id]?.get("bericht"))

        // The test checks only that some end time is set, not its value.
        vm.onSluimerPick(8)
        wachtOp { vm.uiState.value.sluimer?.tot != null }
        assertNotNull(backend.praat.sluimerTot[anna.id to kanaal.id])
        vm.onSluimerClear()
        wachtOp { vm.uiState.value.sluimer?.tot == null && !vm.uiState.value.sluimerSaving }
        assertNull(backend.praat.sluimerTot[anna.id to kanaal.id])

        // Without a session the switch fails: it springs back and the screen hears why.
        var melding: ChannelSettingsEvent? = null
        // The listener starts before the failing toggle, so the first event it collects is the
        // failure.
        val luister = CoroutineScope(Dispatchers.Main).launch { melding = vm.events.first() }
        // With every session gone, the next request is made without a valid session.
        backend.sessies.clear()
        vm.onToggle("noemen", false)
        wachtOp { melding != null }
        luister.cancel()
        // noemen is back in savedKeys, so the optimistic change was undone.
        assertEquals(setOf("noemen"), vm.uiState.value.savedKeys)
    }
}

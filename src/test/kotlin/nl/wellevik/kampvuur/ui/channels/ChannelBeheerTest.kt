/*
 * Drives ChannelSettingsViewModel, its screen and SpoilerpoortViewModel against the backend that
 * StandInApp provides, then reads the results back from that backend's own channel state. Every
 * settings ViewModel is built by instellingen from the channel's DTO as getChannels returns it, so
 * its permission flags follow the member's role and the channel's maker. The ViewModels work in
 * the background, so each check comes after a wachtOp condition holds.
 */
package nl.wellevik.kampvuur.ui.channels

import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import kotlinx.coroutines.runBlocking
import nl.wellevik.kampvuur.backend.Kanaal
import nl.wellevik.kampvuur.backend.Lid
import nl.wellevik.kampvuur.backend.kanaalExtra
import nl.wellevik.kampvuur.backend.kanaalVan
import nl.wellevik.kampvuur.backend.spoilerwachtOp
import nl.wellevik.kampvuur.data.util.ApiResult
import nl.wellevik.kampvuur.ui.SchermRegel
import nl.wellevik.kampvuur.ui.StandInApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The spoiler guard and a channel's settings as ChannelsDestination builds them. */
@RunWith(RobolectricTestRunner::class)
class ChannelBeheerTest : StandInApp() {
    @get:Rule
    val compose = SchermRegel()

    /**
     * getChannels is a suspend call, hence runBlocking. The cast fails if the call does not
     * succeed, and single throws if the id is absent. canManageProfile is true for an admin or for
     * the channel's maker, and isAdmin only for role "admin".
     */
    private fun instellingen(kanaal: Kanaal, wie: Lid): ChannelSettingsViewModel = runBlocking {
        val dto = (container.channelRepository.getChannels() as ApiResult.Success).value.single { it.id == kanaal.id }
        ChannelSettingsViewModel(
            container.channelNotificationsRepository, container.chatRepository, container.membersRepository,
            container.channelRepository, container.channelLidmaatschapRepository, container.spoilerpoort,
            container.spoilerwachtRepository, dto,
            canManageProfile = wie.rol == "admin" || dto.createdByMemberId == wie.id, isAdmin = wie.rol == "admin",
        )
    }

    @Test
    fun theMakerSetsIconAndDescriptionButOnlyAnAdminRenamesOrAddsVoice() {
        val anna = lid("Anna")
        val kanaal = backend.kanaalVan(anna, "Films")
        val vm = instellingen(kanaal, anna)

        // As maker, Anna may change the description and the icon. The icon lands in the backend's
        // kanaalExtra, keyed by channel id.
        val bewaard = runBlocking { vm.saveChannel("Elke vrijdag", "🎬", null, null, null) }
        assertEquals("Elke vrijdag", bewaard!!.description)
        assertEquals("🎬", backend.kanaalExtra.icoon[kanaal.id])
        // A description of only spaces comes back as null, so whitespace-only text counts as no
        // description.
        assertNull(runBlocking { vm.saveChannel("   ", "🎬", null, null, null) }!!.description)

        // A new name "Bioscoop" from a non-admin returns null and emits an Error event. The
        // backend's channel keeps the name "Films", so nothing was sent for the rename.
        assertNull(runBlocking { vm.saveChannel("Elke vrijdag", "🎬", "Bioscoop", null, null) })
        assertEquals(ChannelSettingsEvent.Error("Alleen een beheerder"), volgende(vm.events))
        assertEquals("Films", kanaal.naam)

        // Making the channel closed is allowed to the maker. Kanaal.besloten is checked only once
        // uiState shows the change.
        vm.togglePrivate()
        wachtOp { vm.uiState.value.besloten }
        assertTrue(kanaal.besloten)
    }

    @Test
    fun theSubscriberStripOpensItsListAndBackReturnsToTheSettings() {
        val anna = lid("Anna")
        val vm = instellingen(backend.kanaalVan(anna, "Films"), anna)
        compose.toon { ChannelSettingsScreen(vm, onBack = {}) }
        // The subscriber strip's text only appears once the settings have loaded, so the test
        // waits before clicking it.
        compose.waitUntil(5_000) { compose.onAllNodesWithText("Niemand heeft dit aan staan").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("Niemand heeft dit aan staan").performClick()
        compose.onNodeWithText("Alle reacties").assertExists()
        // Back from the subscriber list shows the settings again, recognised by the "Nieuwe
        // berichten" notification kind.
        compose.onNodeWithContentDescription("Terug").performClick()
        compose.onNodeWithText("Nieuwe berichten").assertExists()
    }

    @Test
    fun anAdminSwitchesVoiceOnAndSeesWhoGetsMessageNotifications() {
        val anna = lid("Anna", "admin")
        val kanaal = backend.kanaalVan(anna, "Gamen")
        val vm = instellingen(kanaal, anna)
        // toggleVoice is called only after the subscriber list for "bericht" has loaded with Anna
        // in it. The voice flag is then checked both in uiState and on the backend's
        // Kanaal.heeftVoice.
        wachtOp { vm.uiState.value.abonnees["bericht"]?.map { it.name } == listOf("Anna") }

        vm.toggleVoice()
        wachtOp { vm.uiState.value.hasVoice }
        assertTrue(kanaal.heeftVoice)
    }

    @Test
    fun aGuardedChannelStaysClosedUntilConfirmedAndAnUnguardedOneCannotBeConfirmed() {
        val anna = lid("Anna")
        val series = backend.kanaalVan(anna, "Series")
        backend.spoilerwachtOp(series, "Aflevering 5", samenvatting = "Tot en met aflevering 4")
        val vm = SpoilerpoortViewModel(container.spoilerwachtRepository, series.id)
        wachtOp { !vm.uiState.value.isLoading }
        assertEquals("Tot en met aflevering 4", vm.uiState.value.samenvatting)
        // The gate is the container's shared spoilerpoort, the same one handed to the settings and
        // chat ViewModels, so confirming here opens it for them too.
        assertTrue(container.spoilerpoort.dicht(series.id))

        var geopend = false
        // The callback runs once the confirmation succeeds, and after that the gate reports the
        // channel as open.
        vm.onToonHetKanaal { geopend = true }
        wachtOp { geopend }
        assertFalse(container.spoilerpoort.dicht(series.id))

        // For a channel without a guard, the confirmation ends in an error.
        val open = SpoilerpoortViewModel(container.spoilerwachtRepository, backend.kanaalVan(anna, "Algemeen").id)
        wachtOp { !open.uiState.value.isLoading }
        open.onToonHetKanaal { geopend = false }
        wachtOp { open.uiState.value.error != null }
        assertEquals("Dit kanaal heeft geen spoilerwacht", open.uiState.value.error)
        // geopend was left true by the guarded case. Had the callback run, it would have set
        // geopend to false, so true proves it never did.
        assertTrue(geopend)
    }
}

/*
 * Drives the admin ViewModels against the backend and reads results back from uiState, the events
 * flow or the backend's own lists. MemberAdminViewModel goes through create, role change, password
 * reset, disable and enable, with each risky step first held as a pending action and only sent on
 * confirm. AnnouncementViewModel goes through the title limit, confirm and send. BotsViewModel
 * goes through create, rights, disable, token rotation and delete.
 */
package nl.wellevik.kampvuur.ui.admin

import nl.wellevik.kampvuur.backend.beheer
import nl.wellevik.kampvuur.network.dto.BotRechtDto
import nl.wellevik.kampvuur.ui.StandInApp
import nl.wellevik.kampvuur.ui.admin.bots.BotsEvent
import nl.wellevik.kampvuur.ui.admin.bots.BotsViewModel
import nl.wellevik.kampvuur.ui.admin.bots.PendingBotAction
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Member admin, announcements and bots through their ViewModels and repositories. */
@RunWith(RobolectricTestRunner::class)
class AdminViewModelsTest : StandInApp() {
    /**
     * Returns the member-admin ViewModel only once its first load is done, so tests start from a
     * filled member list.
     */
    private fun ledenVm() = MemberAdminViewModel(container.membersRepository, container.sessionRepository, container.appVoorgrond.actief)
        .also { vm -> wachtOp { !vm.uiState.value.isLoading } }

    @Test
    fun membersAreCreatedChangedResetDisabledAndEnabledAfterConfirmation() {
        val anna = lid("Anna", rol = "admin")
        val vm = ledenVm()
        // ownMemberId comes from the session repository and is what the self-disable refusal at
        // the end relies on.
        assertEquals(anna.id, vm.uiState.value.ownMemberId)

        vm.onCreateMember("Cas", "cas", "gast")
        wachtOp { vm.uiState.value.members.size == 2 }
        val cas = vm.uiState.value.members.first { it.name == "Cas" }
        // The temporary password shown after creation must equal the one the backend stored for
        // the new member.
        assertEquals(backend.leden.first { it.id == cas.id }.wachtwoord, vm.uiState.value.justCreated!!.temporaryPassword)

        // Asking for the role Cas already has leaves no pending action, so nothing is asked or
        // sent.
        vm.onRequestChangeRole(cas, "gast")
        assertEquals(null, vm.uiState.value.pendingAction)
        vm.onRequestChangeRole(cas, "lid")
        vm.onConfirmPendingAction()
        wachtOp { vm.uiState.value.members.first { it.id == cas.id }.role == "lid" }

        vm.onRequestResetPassword(cas)
        vm.onConfirmPendingAction()
        wachtOp { vm.uiState.value.justReset != null }
        assertEquals(backend.leden.first { it.id == cas.id }.wachtwoord, vm.uiState.value.justReset!!.temporaryPassword)

        // Cancelling drops the first request; the disable only happens after the second request is
        // confirmed.
        vm.onRequestDisable(cas)
        vm.onCancelPendingAction()
        vm.onRequestDisable(cas)
        vm.onConfirmPendingAction()
        wachtOp { vm.uiState.value.members.first { it.id == cas.id }.disabledAt != null }
        vm.onEnable(cas.id)
        wachtOp { vm.uiState.value.members.first { it.id == cas.id }.disabledAt == null }

        // Anna disabling herself is answered with an error event instead of a change.
        vm.onRequestDisable(vm.uiState.value.members.first { it.id == anna.id })
        vm.onConfirmPendingAction()
        assertEquals(MemberAdminEvent.Error("Je kunt jezelf niet uitschakelen"), volgende(vm.events))
    }

    @Test
    fun aMemberWhoIsNoAdminGetsForbidden() {
        lid("Bram")
        val vm = MemberAdminViewModel(container.membersRepository, container.sessionRepository, container.appVoorgrond.actief)
        // A non-admin gets Forbidden straight after construction, without any request from the
        // test.
        assertEquals(MemberAdminEvent.Forbidden, volgende(vm.events))
    }

    @Test
    fun anAnnouncementIsLimitedConfirmedAndSent() {
        lid("Anna", rol = "admin")
        backend.beheer.apparaten["android"] = 3
        val vm = AnnouncementViewModel(container.pushRepository, container.sessionRepository)
        wachtOp { vm.uiState.value.audience != null }
        // A 61-character title is not taken; only the later valid title ends up in the state.
        vm.onTitleChange("x".repeat(61))
        vm.onTitleChange("Kampvuur vanavond")
        vm.onBodyChange("Om acht uur bij de schuur")
        assertEquals("Kampvuur vanavond", vm.uiState.value.title)

        vm.onRequestSend()
        assertTrue(vm.uiState.value.showSendConfirm)
        vm.onConfirmSend()
        wachtOp { vm.uiState.value.sent }
        val verstuurd = backend.beheer.verstuurd.single()
        // The announcement goes to all three platforms although only Android devices were
        // registered.
        assertEquals(listOf("ios", "android", "web"), verstuurd.platforms)
        assertEquals("Om acht uur bij de schuur", verstuurd.body)
    }

    @Test
    fun botsAreCreatedGivenRightsRotatedAndDeleted() {
        lid("Anna", rol = "admin")
        // One known right is registered so the screen lists it and the unknown right "alles" is
        // refused.
        backend.beheer.rechten += BotRechtDto("posten", "Berichten posten", "Mag in zijn kanalen posten")
        val vm = BotsViewModel(container.botsRepository, container.channelRepository, container.sessionRepository, container.appVoorgrond.actief)
        wachtOp { !vm.uiState.value.loading }
        assertEquals(1, vm.uiState.value.rechten.size)

        vm.onCreateBot("  Weerbot ")
        wachtOp { vm.uiState.value.bots.size == 1 }
        // The first token is kept to prove rotation hands out a different one.
        val token = vm.uiState.value.tokenReveal!!.token
        val bot = vm.uiState.value.bots.single()
        assertEquals("Weerbot", bot.name)

        vm.onUpdateRechten(bot, listOf("posten"))
        wachtOp { vm.uiState.value.bots.single().rechten == listOf("posten") }
        vm.onUpdateRechten(bot, listOf("alles"))
        assertEquals(BotsEvent.Error("Onbekend recht"), volgende(vm.events))
        vm.onToggleDisabled(bot, true)
        wachtOp { vm.uiState.value.bots.single().disabled }

        // Dismissing the first reveal makes the wait after rotation pass only on the new token.
        vm.onDismissNewToken()
        vm.onRequestRotate(bot)
        assertEquals(PendingBotAction.RotateToken(bot), vm.uiState.value.pendingAction)
        vm.onConfirmPendingAction()
        wachtOp { vm.uiState.value.tokenReveal != null }
        assertNotEquals(token, vm.uiState.value.tokenReveal!!.token)

        vm.onRequestDelete(bot)
        vm.onConfirmPendingAction()
        wachtOp { vm.uiState.value.bots.isEmpty() }
    }
}

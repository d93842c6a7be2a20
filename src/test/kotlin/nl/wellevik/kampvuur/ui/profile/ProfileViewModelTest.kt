/*
 * Checks the member's own profile through ProfileViewModel and another member's profile through
 * MemberProfileViewModel, over container repositories. badges() registers three badge keys, kenToe
 * grants some of them, and the assertions check how the view models split, show and save them.
 * Each refused change arrives as one Error event, read with volgende. Name and colour changes are
 * checked in the session state and in backend.profiel or backend.instellingen.
 */
package nl.wellevik.kampvuur.ui.profile

import nl.wellevik.kampvuur.backend.badge
import nl.wellevik.kampvuur.backend.instellingen
import nl.wellevik.kampvuur.backend.kenToe
import nl.wellevik.kampvuur.backend.profiel
import nl.wellevik.kampvuur.data.session.SessionState
import nl.wellevik.kampvuur.ui.StandInApp
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Own and others' profiles through the profile ViewModels and repositories. */
@RunWith(RobolectricTestRunner::class)
class ProfileViewModelTest : StandInApp() {
    /**
     * Returns only once data is non-null, so sections and data can be read with !! right away.
     */
    private fun vm() = ProfileViewModel(
        container.badgesRepository,
        container.membersRepository,
        container.sessionRepository,
        container.appVoorgrond.actief,
    ).also { vm -> wachtOp { vm.uiState.value.data != null } }

    /**
     * Registers the keys "eerste", "nachtuil" and "dj". Each test grants a subset, and the badges
     * it does not grant are the ones that must be refused.
     */
    private fun badges() {
        backend.badge("eerste", "Eerste nummer", "🎵")
        backend.badge("nachtuil", "Nachtuil", "🦉")
        backend.badge("dj", "DJ", "🎧")
    }

    @Test
    fun theProfileSplitsEarnedFromToEarnAndSavesTheShowcase() {
        badges()
        val anna = lid("Anna")
        backend.kenToe(anna, "eerste")
        backend.kenToe(anna, "dj")
        val vm = vm()
        val secties = vm.uiState.value.sections!!
        // With "eerste" and "dj" granted, behaald holds those two. It is compared as a set, so its
        // order is not fixed. nogTeHalen holds only "nachtuil" and is compared as a list.
        assertEquals(setOf("eerste", "dj"), secties.behaald.map { it.key }.toSet())
        assertEquals(listOf("nachtuil"), secties.nogTeHalen.map { it.key })

        vm.onSetShowcase(listOf("dj"))
        wachtOp { vm.uiState.value.showcase.map { it.key } == listOf("dj") }
        // "nachtuil" was not earned by Anna, so putting it in the showcase is refused and the
        // showcase stays ["dj"].
        vm.onSetShowcase(listOf("nachtuil"))
        assertEquals(ProfileEvent.Error("Kon vitrinekast niet bijwerken"), volgende(vm.events))
    }

    @Test
    fun aFeaturedBadgeIsPickedAndCleared() {
        badges()
        val anna = lid("Anna")
        backend.kenToe(anna, "dj")
        val vm = vm()
        vm.onSelectBadge("dj")
        wachtOp { vm.uiState.value.data?.selected == "dj" }
        // Passing null clears the featured badge.
        vm.onSelectBadge(null)
        wachtOp { vm.uiState.value.data?.selected == null }
        // An unearned badge cannot be featured.
        vm.onSelectBadge("nachtuil")
        assertEquals(ProfileEvent.Error("Kon badge niet selecteren"), volgende(vm.events))
    }

    @Test
    fun anotherMembersProfileShowsTheirBadgesOrAnError() {
        badges()
        val bram = backend.voegLidToe("Bram", "bram", "x")
        backend.kenToe(bram, "nachtuil")
        // Anna is made with lid after Bram; the profile shown is Bram's, chosen by his id.
        lid("Anna")
        val vm = MemberProfileViewModel(container.badgesRepository, container.membersRepository, bram.id)
        wachtOp { !vm.uiState.value.isLoading }
        assertEquals(listOf("nachtuil"), vm.uiState.value.data!!.earned.map { it.key })
        assertEquals("Bram", vm.uiState.value.details!!.memberName)

        // No member has id 99, so loading ends with the error "Lid niet gevonden".
        val weg = MemberProfileViewModel(container.badgesRepository, container.membersRepository, 99)
        wachtOp { !weg.uiState.value.isLoading }
        assertEquals("Lid niet gevonden", weg.uiState.value.error)
    }

    @Test
    fun aNewDisplayNameReachesTheSessionAndABlankOneIsIgnored() {
        val anna = lid("Anna")
        val vm = vm()
        // The blank name is ignored. The trimmed "Anna B" reaches the logged-in session, and the
        // backend keeps "Anna" as the only earlier name.
        vm.onChangeDisplayName("   ")
        vm.onChangeDisplayName("  Anna B  ")
        wachtOp { (container.sessionRepository.state.value as? SessionState.LoggedIn)?.member?.name == "Anna B" }
        assertEquals(listOf("Anna"), backend.profiel.vorigeNamen[anna.id])
    }

    @Test
    fun theChatColourIsSavedAndAnUnknownOneRefused() {
        val anna = lid("Anna")
        val vm = vm()
        // Colour 7 is saved in backend.instellingen.naamkleur, and 42 is refused with "Onbekende
        // kleur".
        vm.onChangeNameColor(7)
        wachtOp { backend.instellingen.naamkleur[anna.id] == 7 }
        vm.onChangeNameColor(42)
        assertEquals(ProfileEvent.Error("Onbekende kleur"), volgende(vm.events))
    }
}

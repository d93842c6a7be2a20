/*
 * Plain unit tests, without Robolectric, of rules the map screen relies on. SharingEnableRules
 * picks the next permission step from the wanted mode and two permission flags. PinHerbouwPlanner
 * decides from zoom and time whether pins are rebuilt now, later or not at all. LocationUiState
 * derives the sharing problem and the distance order. Every case is built inline, so each expected
 * value follows directly from its arguments.
 */
package nl.wellevik.kampvuur.ui.location

import nl.wellevik.kampvuur.network.dto.LocationMemberDto
import nl.wellevik.kampvuur.network.dto.LocationMode
import nl.wellevik.kampvuur.network.dto.LocationStatusDto
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test

/** The map rules: the permission steps, the pin rebuild planner and what the map state derives. */
class LocationRulesTest {
    @Test
    fun sharingAsksForegroundFirstThenBackgroundAndNeverNeedsNothing() {
        // The cases show the first flag is foreground permission and the second is background.
        // NEVER needs neither permission. ALWAYS without foreground permission asks for it first.
        // With only foreground it sets the mode and then asks for background. With both it just
        // sets the mode.
        assertEquals(EnableStep.SET_MODE, SharingEnableRules.stepFor(LocationMode.NEVER, false, false))
        assertEquals(EnableStep.ASK_FOREGROUND_FIRST, SharingEnableRules.stepFor(LocationMode.ALWAYS, false, true))
        assertEquals(EnableStep.SET_MODE_THEN_ASK_BACKGROUND, SharingEnableRules.stepFor(LocationMode.ALWAYS, true, false))
        assertEquals(EnableStep.SET_MODE, SharingEnableRules.stepFor(LocationMode.ALWAYS, true, true))
    }

    @Test
    fun pinsAreRebuiltAtOnceThenOnlyForARealZoomAndNotTooOften() {
        val planner = PinHerbouwPlanner()
        // Worked sequence: the first check rebuilds at once. A rebuild is then recorded at zoom
        // 10.0 and time 1000. A 0.01 zoom change 100 later is ignored, and a 0.5 change 200 later
        // is postponed. The same zoom 350 later rebuilds. So the minimum gap lies between 200 and
        // 350, and the zoom threshold between 0.01 and 0.5.
        assertEquals(PinHerbouw.NU, planner.beoordeel(10.0, 1_000))
        planner.herbouwd(10.0, 1_000)
        assertEquals(PinHerbouw.GEEN, planner.beoordeel(10.01, 1_100))
        assertEquals(PinHerbouw.UITSTELLEN, planner.beoordeel(10.5, 1_200))
        assertEquals(PinHerbouw.NU, planner.beoordeel(10.5, 1_350))
    }

    @Test
    fun anotherDeviceOutranksAFailureAndAFailureOnlyCountsWhileSharing() {
        val elders = LocationStatusDto(mode = LocationMode.ALWAYS, activeNow = true, isThisDevice = false, activeDeviceLabel = "Pixel")
        // When sharing is active on another device, that device is reported as the problem even
        // though a failure reason is also recorded.
        assertEquals(SharingProblem.OtherDevice("Pixel"), LocationUiState(myStatus = elders, lastFailureReason = "gps uit").sharingProblem)
        val hier = elders.copy(isThisDevice = true)
        assertEquals(SharingProblem.Failure("gps uit"), LocationUiState(myStatus = hier, lastFailureReason = "gps uit").sharingProblem)
        // Once sharing is switched off and no longer active, a leftover failure reason yields no
        // problem at all.
        assertNull(LocationUiState(myStatus = hier.copy(activeNow = false, mode = LocationMode.NEVER), lastFailureReason = "gps uit").sharingProblem)
    }

    @Test
    fun membersAreSortedNearestFirstAndABlankPlaceNameCannotBeSaved() {
        val ver = LocationMemberDto(1, "Ver", latitude = 53.2, longitude = 6.5)
        val dichtbij = LocationMemberDto(2, "Dichtbij", latitude = 52.1, longitude = 5.2)
        val state = LocationUiState(myStatus = LocationStatusDto(latitude = 52.09, longitude = 5.12), members = listOf(ver, dichtbij))
        // The own position lies close to the second member's coordinates, so that member sorts
        // first.
        assertEquals(listOf("Dichtbij", "Ver"), state.membersSortedByDistance.map { it.name })
        // A name of only spaces cannot be saved, and neither can a valid name while a save is
        // already in progress.
        assertFalse(PlekConcept(naam = "   ", latitude = 0.0, longitude = 0.0).kanOpslaan)
        assertFalse(PlekConcept(naam = "Veld", latitude = 0.0, longitude = 0.0, bezigMetOpslaan = true).kanOpslaan)
    }
}

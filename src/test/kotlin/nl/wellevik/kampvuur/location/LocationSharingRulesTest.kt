/*
 * Checks the decisions of LocationSharingRules, made from LocationStatusDto values and Fix points
 * without any engine or network. It covers the sharing phase, the stop reason, the movement
 * threshold, whether a movement is posted, and which point a heartbeat carries. Distances come
 * from noord, which moves north of hier at 111 195 m per degree; a fix's accuracy can raise the
 * distance needed.
 */
package nl.wellevik.kampvuur.location

import nl.wellevik.kampvuur.network.dto.LocationMode
import nl.wellevik.kampvuur.network.dto.LocationStatusDto
import nl.wellevik.kampvuur.network.dto.LocationThresholdsDto
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** The decisions of the location tracker: when it shares, why not, and which point it posts. */
class LocationSharingRulesTest {
    private val hier = Fix(52.0, 5.0, null)

    /** [meters] north of [hier] (one degree of latitude is about 111 km). */
    private fun noord(meters: Double, accuracy: Float? = null) = Fix(52.0 + meters / 111_195.0, 5.0, accuracy)

    @Test
    fun onlyActiveSharingOnThisDeviceShares() {
        assertEquals(SharingPhase.SHARING, LocationSharingRules.phaseFor(LocationStatusDto(activeNow = true)))
        // Active sharing that belongs to another device means STOP for this one.
        assertEquals(SharingPhase.STOP, LocationSharingRules.phaseFor(LocationStatusDto(activeNow = true, isThisDevice = false)))
        assertEquals(SharingPhase.STOP, LocationSharingRules.phaseFor(LocationStatusDto(activeNow = false)))
    }

    @Test
    fun aStopReasonIsGivenOnlyWhenAnotherDeviceShares() {
        // Mode NEVER gives no reason, even when another device is involved.
        assertNull(LocationSharingRules.stopReason(LocationStatusDto(mode = LocationMode.NEVER, isThisDevice = false)))
        assertNull(LocationSharingRules.stopReason(LocationStatusDto(mode = LocationMode.ALWAYS)))
        assertEquals(
            "Een ander apparaat deelt momenteel de locatie (Pixel)",
            LocationSharingRules.stopReason(
                LocationStatusDto(mode = LocationMode.ALWAYS, activeNow = true, isThisDevice = false, activeDeviceLabel = "Pixel"),
            ),
        )
        // Without a device label the reason has no part in parentheses, and activeNow is not
        // needed to get it.
        assertEquals(
            "Een ander apparaat deelt momenteel de locatie",
            LocationSharingRules.stopReason(LocationStatusDto(mode = LocationMode.ALWAYS, isThisDevice = false)),
        )
    }

    @Test
    fun theMovementThresholdFollowsTheServer() {
        // Without thresholds the minimum is 60 m; a server value of 40 m gives 50 m and 100 m
        // gives 120 m, so in these cases the local threshold sits above the server's.
        assertEquals(60.0, LocationSharingRules.movementMinMeters(LocationStatusDto()), 0.0)
        assertEquals(50.0, LocationSharingRules.movementMinMeters(LocationStatusDto(thresholds = LocationThresholdsDto(movedMeters = 40.0))), 1e-9)
        assertEquals(120.0, LocationSharingRules.movementMinMeters(LocationStatusDto(thresholds = LocationThresholdsDto(movedMeters = 100.0))), 1e-9)
    }

    @Test
    fun movementIsPostedAfterSpacingAndBeyondTheUncertainty() {
        // With no previous post, the first fix is posted, even at 0 ms.
        assertTrue(LocationSharingRules.shouldPostMovement(hier, null, 0))
        // Under 45 000 ms since the last post, distance does not matter, not even 500 m.
        assertFalse(LocationSharingRules.shouldPostMovement(noord(500.0), hier, 44_999))
        assertTrue(LocationSharingRules.shouldPostMovement(noord(61.0), hier, 45_000))
        // From 45 000 ms on, the 60 m threshold decides: 61 m posts and 59 m does not.
        assertFalse(LocationSharingRules.shouldPostMovement(noord(59.0), hier, 45_000))
        // A poor accuracy raises the threshold to the accuracy.
        assertFalse(LocationSharingRules.shouldPostMovement(noord(100.0, accuracy = 150f), hier, 60_000))
        // With an accuracy of 150 m, a move of 100 m stays within the uncertainty, while 160 m
        // goes beyond it.
        assertTrue(LocationSharingRules.shouldPostMovement(noord(160.0, accuracy = 150f), hier, 60_000))
    }

    @Test
    fun theHeartbeatRepeatsTheLastPointUnlessTheNewOneMoved() {
        assertNull(LocationSharingRules.heartbeatPayload(null, null))
        // The first argument is the new fix and the second the last posted one; when only one of
        // them is present, that one is returned.
        assertEquals(hier, LocationSharingRules.heartbeatPayload(null, hier))
        assertEquals(hier, LocationSharingRules.heartbeatPayload(hier, null))
        // 30 m is under the 60 m threshold, so the last point is repeated; 70 m is over it, so the
        // new point is sent.
        assertEquals(hier, LocationSharingRules.heartbeatPayload(noord(30.0), hier))
        assertEquals(noord(70.0), LocationSharingRules.heartbeatPayload(noord(70.0), hier))
    }
}

package nl.wellevik.kampvuur.location

import nl.wellevik.kampvuur.data.location.haversineMeters
import nl.wellevik.kampvuur.network.dto.LocationMode
import nl.wellevik.kampvuur.network.dto.LocationStatusDto

/**
 * De beslissingen van de locatie-tracker, als pure functies zonder Android.
 */
object LocationSharingRules {
    /**
     * Minimale verplaatsing in meters voordat een nieuw punt gepost wordt.
     *
     * Zonder drempels van de server is dit [MOVEMENT_MIN_METERS]; anders het grootste van
     * 1,2 × de serverdrempel en de serverdrempel + 10 m.
     */
    fun movementMinMeters(status: LocationStatusDto): Double {
        val thresholds = status.thresholds ?: return MOVEMENT_MIN_METERS
        // For example, movedMeters 40 gives max(48, 50) = 50, and movedMeters 100 gives max(120,
        // 110) = 120. From 50 m up, the factor of 1.2 is the larger term.
        return maxOf(1.2 * thresholds.movedMeters, thresholds.movedMeters + 10.0)
    }

    /** Minimale tijd tussen twee verplaats-posts. */
    const val MOVEMENT_MIN_SPACING_MS = 45_000L

    const val MOVEMENT_MIN_METERS = 60.0

    fun phaseFor(status: LocationStatusDto): SharingPhase = when {
        // Only active sharing on this device leads to SHARING. Sharing on another device gives
        // STOP.
        status.activeNow && status.isThisDevice -> SharingPhase.SHARING
        else -> SharingPhase.STOP
    }

    /**
     * Reden waarom dit apparaat niet deelt, of `null` als er geen te tonen is: alleen wanneer
     * een ander apparaat de locatie deelt.
     */
    fun stopReason(status: LocationStatusDto): String? = when {
        // This check comes first, so an inactive NEVER mode shows no reason even when isThisDevice
        // is false.
        !status.activeNow && status.mode == LocationMode.NEVER -> null
        !status.isThisDevice -> status.activeDeviceLabel
            ?.let { "Een ander apparaat deelt momenteel de locatie ($it)" }
            ?: "Een ander apparaat deelt momenteel de locatie"
        else -> null
    }

    /**
     * Moeten we een verplaats-punt naar de server sturen?
     *
     * @param lastPosted de laatste positie die we werkelijk geüpload hebben.
     * @param sinceLastPostMs verstreken sinds die upload.
     */
    fun shouldPostMovement(
        fix: Fix,
        lastPosted: Fix?,
        sinceLastPostMs: Long,
        minMeters: Double = MOVEMENT_MIN_METERS,
    ): Boolean {
        // The first fix is always posted, without checking the spacing or the distance.
        if (lastPosted == null) return true
        // Within 45 s of the last post nothing is posted, however far the device has moved.
        if (sinceLastPostMs < MOVEMENT_MIN_SPACING_MS) return false
        return movedBeyondUncertainty(fix, lastPosted, minMeters)
    }

    /**
     * Wat we bij een heartbeat uploaden: de nieuwste fix als die ver genoeg van de laatst
     * geüploade ligt (of er nog niets geüpload is), anders de laatst geüploade positie.
     */
    fun heartbeatPayload(
        latest: Fix?,
        lastPosted: Fix?,
        minMeters: Double = MOVEMENT_MIN_METERS,
    ): Fix? {
        // Without a new fix the last uploaded position is sent again. If there is none, the result
        // is null.
        if (latest == null) return lastPosted
        if (lastPosted == null) return latest
        return if (movedBeyondUncertainty(latest, lastPosted, minMeters)) latest else lastPosted
    }

    /**
     * Is [fix] minstens zo ver van [reference] als het grootste van [minMeters] en de
     * nauwkeurigheid van de fix?
     */
    private fun movedBeyondUncertainty(fix: Fix, reference: Fix, minMeters: Double): Boolean {
        // A fix with poor accuracy raises the threshold. With minMeters 60 and accuracy 150, the
        // fix has to be at least 150 m away. Without an accuracy value only minMeters counts.
        val threshold = maxOf(minMeters, fix.accuracyMeters?.toDouble() ?: 0.0)
        return haversineMeters(
            reference.latitude, reference.longitude,
            fix.latitude, fix.longitude,
        ) >= threshold
    }
}

package nl.wellevik.kampvuur.ui.location

import kotlin.math.abs

/**
 * Beslist bij een zoomwijziging of de pins opnieuw gebouwd moeten worden.
 *
 * - Nog nooit herbouwd → NU.
 * - Zoomverschil kleiner dan [drempelZoom] → GEEN.
 * - Anders, als sinds de laatste herbouw minstens [maxScheefMs] verstreken is → NU,
 *   en zo niet → UITSTELLEN.
 */
class PinHerbouwPlanner(
    private val drempelZoom: Double = 0.02,
    private val maxScheefMs: Long = 350,
) {
    private var laatsteHerbouw: Pair<Double, Long>? = null

    fun beoordeel(zoom: Double, nuMs: Long): PinHerbouw {
        // With no earlier rebuild there is nothing to compare against, so rebuild now.
        val laatst = laatsteHerbouw ?: return PinHerbouw.NU
        return when {
            abs(zoom - laatst.first) < drempelZoom -> PinHerbouw.GEEN
            // Example: last rebuild at zoom 10.0 and 1000 ms; zoom 10.05 at 1400 ms gives NU, at
            // 1200 ms gives UITSTELLEN.
            nuMs - laatst.second >= maxScheefMs -> PinHerbouw.NU
            else -> PinHerbouw.UITSTELLEN
        }
    }

    /**
     * Must be called after each real rebuild, or every later check compares against stale values.
     */
    fun herbouwd(zoom: Double, nuMs: Long) {
        laatsteHerbouw = zoom to nuMs
    }
}

package nl.wellevik.kampvuur.ui.location

/**
 * Rekenregels van de locatiekaart.
 */

// ── Constanten ────────────────────────────────────────────────────────────────

/**
 * Paneelhoogtes voor het ledenpaneel van de kaart.
 */

/** Rijhoogte van één lid-rij in het paneel. */
const val PanelRowHeightDp = 56

/** Vaste max-hoogte van het paneel wanneer >4 leden. */
const val PanelOpenHeightDp = 320

/** Hoogte van een gesloten paneel; tevens de basishoogte van een open paneel. */
const val PanelClosedHeightDp = 52

/**
 * Berekent de hoogte van het leden-paneel.
 *
 * 4 of minder leden → [PanelClosedHeightDp] + [PanelRowHeightDp] × [memberCount];
 * >4 leden → vaste [PanelOpenHeightDp]. Gesloten → [PanelClosedHeightDp].
 */
fun panelHeightFor(memberCount: Int, open: Boolean): Int {
    // Closed ignores memberCount entirely.
    if (!open) return PanelClosedHeightDp
    return if (memberCount <= 4) {
        // Example: 3 members give 52 + 56 × 3 = 220 dp; 0 members give 52.
        PanelClosedHeightDp + PanelRowHeightDp * memberCount
    } else {
        PanelOpenHeightDp
    }
}

// ── Clusteringsalgoritme ──────────────────────────────────────────────────────

/**
 * Greedy clustering van schermposities op pixel-afstand.
 *
 * Elk punt wordt aan het eerste bestaande cluster toegewezen waarbij zijn afstand tot het
 * _eerste_ punt van dat cluster kleiner is dan [thresholdPx]. Past het in geen cluster, dan
 * wordt een nieuw cluster aangemaakt.
 *
 * @param points Lijst van (index-in-omhullende-lijst, schermcoördinaat-paar).
 * @param thresholdPx Pixelafstand waarbinnen punten samen clusteren.
 * @return Clusters als lijst van ledenlijsten; elke ledenlijst bevat de originele indices.
 */
fun clusterByScreenDistance(
    points: List<Pair<Int, Pair<Int, Int>>>,   // (index, (x, y))
    thresholdPx: Double,
): List<List<Int>> {
    // Indices must be unique: toMap keeps only the last position for a duplicate index, so a
    // cluster's first point could then be measured at the wrong place.
    val posities = points.toMap()
    val clusters = mutableListOf<MutableList<Int>>()
    for ((index, pos) in points) {
        var toegewezen = false
        for (cluster in clusters) {
            // Afstand tot het eerste punt van het cluster
            val (ax, ay) = posities.getValue(cluster.first())
            val dx = (pos.first - ax).toDouble()
            val dy = (pos.second - ay).toDouble()
            val afstand = Math.sqrt(dx * dx + dy * dy)
            // Strict comparison, so a point exactly thresholdPx away starts a new cluster.
            // Example: (0,0) and (3,4) are 5 px apart and stay separate at threshold 5.0.
            if (afstand < thresholdPx) {
                cluster.add(index)
                toegewezen = true
                break
            }
        }
        if (!toegewezen) {
            clusters.add(mutableListOf(index))
        }
    }
    return clusters
}

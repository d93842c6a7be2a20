package nl.wellevik.kampvuur.playback.overvloeien

import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sin
import kotlin.ranges.coerceIn

/** Kortste overvloei die nog zin heeft. */
private const val MINIMUM_MS = 1000L

/**
 * Pure rekenfuncties voor crossfade — zonder Android-afhankelijkheden en dus op de JVM te
 * testen. De [Overvloeier] gebruikt deze.
 */
object OvervloeiPlanner {

    /**
     * Werkelijke overvloei-duur voor een nummer, of `null` als er niet overgevloeid wordt.
     *
     * Overvloeien krijgt nooit meer dan een kwart van het nummer. Blijft er zo minder dan
     * [MINIMUM_MS] over, dan volgt een gewone overgang.
     */
    fun effectieveDuurMs(ingesteld: OvervloeiDuur, nummerDuurMs: Long): Long? {
        if (ingesteld == OvervloeiDuur.UIT || nummerDuurMs <= 0L) return null
        // Example: 12 s set on a 20 s track gives min(12000, 5000) = 5000 ms; a 3 s setting on a 3
        // s track gives 750 ms, below the minimum, so null.
        val duurMs = min(ingesteld.seconden * 1000L, nummerDuurMs / 4)
        return duurMs.takeIf { it >= MINIMUM_MS }
    }

    /**
     * Voortgang van de overvloei tussen 0 en 1: de grootste van wat het resterende oude
     * nummer en de verstreken tijd aangeven.
     */
    fun voortgang(resterendOudMs: Long, verstrekenMs: Long, duurMs: Long): Float {
        if (duurMs <= 0L) return 1f
        val duur = duurMs.toFloat()
        // Taking the larger signal keeps progress moving when the old player stalls or has no
        // position, and finishes early if the old track ends first. Example: 2000 of 6000 ms left
        // gives 0.67 even after only 1 s elapsed.
        return max(1f - resterendOudMs / duur, verstrekenMs / duur).coerceIn(0f, 1f)
    }

    /** Volumes (uitgaand, inkomend) bij voortgang [p], met een gelijk-vermogen-curve. */
    fun volumes(p: Float): Pair<Float, Float> {
        // Equal power: cos² + sin² = 1, so at p = 0.5 both volumes are about 0.707 rather than
        // 0.5, avoiding a dip in loudness.
        val hoek = p.coerceIn(0f, 1f) * (PI / 2)
        return cos(hoek).toFloat() to sin(hoek).toFloat()
    }

    /** Of de overvloei nu moet beginnen, gegeven de resterende tijd van het nummer. */
    fun moetBeginnen(resterendMs: Long, effectieveDuurMs: Long): Boolean =
        resterendMs in 1L..effectieveDuurMs
}

package nl.wellevik.kampvuur.ui.chat

import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Verhouding (breedte / hoogte) die gebruikt wordt als de eigen maat van de media onbekend of
 * ongeldig is (null, Unspecified, 0×0, oneindig): 4:3.
 */
const val STANDAARD_VERHOUDING: Float = 4f / 3f

/** Breedte / hoogte van [eigenMaat], of [STANDAARD_VERHOUDING] als die maat onbruikbaar is. */
fun mediaVerhouding(eigenMaat: Size?): Float {
    // Size.Unspecified holds NaN in both dimensions, so it must be caught before the arithmetic
    // below; NaN fails every comparison anyway.
    if (eigenMaat == null || eigenMaat == Size.Unspecified) return STANDAARD_VERHOUDING
    val w = eigenMaat.width
    val h = eigenMaat.height
    // Rejects zero, negative, NaN and infinite sides, so the result is always finite and positive,
    // e.g. 1920×1080 gives 1.777….
    if (w > 0f && h > 0f && !w.isInfinite() && !h.isInfinite()) return w / h
    return STANDAARD_VERHOUDING
}

/**
 * Begrenst het media-kader tot [maxBreedte] × [maxHoogte] en legt de gegeven [verhouding] op
 * als `aspectRatio`.
 */
fun Modifier.mediaKader(verhouding: Float, maxBreedte: Dp, maxHoogte: Dp = MEDIA_MAX_HOOGTE): Modifier =
    this
        .sizeIn(maxWidth = maxBreedte, maxHeight = maxHoogte)
        .aspectRatio(verhouding)

/** Standaard maximale hoogte van een media-kader. */
val MEDIA_MAX_HOOGTE: Dp = 360.dp

package nl.wellevik.kampvuur.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * Design-token colors with no direct M3 ColorScheme slot.
 */
data class KampvuurExtraColors(
    val sunken: Color,
    val cardGradientTop: Color,
    val dimmedText: Color,
    val success: Color,
    val badgeEarnedBorder: Color,
    val pollMetaText: Color,
    val accentTextOnSoft: Color,
    val goldTileBackground: Color,
    val balk: Color,
    val accentRand: Color,
)

package nl.wellevik.kampvuur.ui.chat

import androidx.compose.ui.graphics.Color

/**
 * Eén tint uit het vaste 16-tinten-palet voor namen-kleur, met een variant voor een licht
 * ([light]) en een donker ([dark]) thema.
 */
data class NameColorSwatch(val index: Int, val label: String, val light: Color, val dark: Color)

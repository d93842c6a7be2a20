package nl.wellevik.kampvuur.ui.location

import androidx.compose.ui.graphics.Color

// Kleuren en label van een statuspil; `dot` is optioneel.
private data class PillStyle(
    val background: Color,
    val border: Color,
    val text: Color,
    val dot: Color?,
    val label: String,
)

package nl.wellevik.kampvuur.ui.agenda

import androidx.compose.ui.graphics.Color

/** Een all-day item met label, kleur en optionele klik-actie. */
data class AllDayItem(
    val label: String,
    val color: Color,
    val onClick: (() -> Unit)? = null,
)

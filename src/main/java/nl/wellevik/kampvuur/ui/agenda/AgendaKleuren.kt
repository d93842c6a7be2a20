package nl.wellevik.kampvuur.ui.agenda

import androidx.compose.ui.graphics.Color

/** Kleur van verjaardagen in de agenda. */
val birthdayAccent = Color(0xFFFFC08F)

/** Kleur van F1-sessies in de agenda. */
val f1Accent = Color(0xFFE10600)

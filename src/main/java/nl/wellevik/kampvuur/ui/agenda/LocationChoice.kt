package nl.wellevik.kampvuur.ui.agenda

/** Keuze voor de locatie: overnemen, eigen locatie of geen. */
internal enum class LocationChoice { INHERIT, CUSTOM, NONE }

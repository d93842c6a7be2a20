package nl.wellevik.kampvuur.ui.agenda

/** Keuze voor de locatie: overnemen, eigen locatie of geen. */
enum class LocationChoice { INHERIT, CUSTOM, NONE }

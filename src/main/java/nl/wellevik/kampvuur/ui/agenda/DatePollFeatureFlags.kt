package nl.wellevik.kampvuur.ui.agenda

/**
 * Feature-flag voor "Locatie toevoegen" bij datumprikkers.
 */
const val DATE_POLL_LOCATION_ENABLED: Boolean = true

package nl.wellevik.kampvuur.ui.albums

/** Maximale lengte van het bijschrift in de UI. */
private const val ALBUM_BIJSCHRIFT_MAX_UI = 300

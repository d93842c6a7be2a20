package nl.wellevik.kampvuur.ui.gesprekken

/** Het interval tussen twee periodieke verversingen van de lijst. */
private const val POLL_INTERVAL_MS = 15_000L

/** De wachttijd voor een extra verversing na een bericht. */
private const val VERVERS_NA_BERICHT_MS = 2_000L

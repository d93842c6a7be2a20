package nl.wellevik.kampvuur.ui.location

// Maximale leeftijd en time-out van een eenmalige locatiefix.
private const val EENMALIGE_FIX_MAX_LEEFTIJD_MS = 30_000L
/**
 * A one-time fix waits at most 15 s.
 */
private const val EENMALIGE_FIX_TIMEOUT_MS = 15_000L

// Interval tussen twee polls van de groepsleden.
private const val MEMBERS_POLL_INTERVAL_MS = 30_000L

package nl.wellevik.kampvuur.ui.location

// Zet twee Long-waarden om in null.
internal val naarNull: suspend (Long, Long) -> Any? = { _, _ -> null }

package nl.wellevik.kampvuur.location

/** De twee fases van één deelsessie. */
enum class SharingPhase { SHARING, STOP }

package nl.wellevik.kampvuur.ui.lan

/** Eenmalige effecten van de LAN Hub (foutmeldingen), los van de toestand. */
sealed interface LanHubEvent {
    data class Error(val message: String) : LanHubEvent
}

/** Eenmalige effecten van het praktisch-scherm. */
sealed interface LanPracticalEvent {
    val message: String

    data class Error(override val message: String) : LanPracticalEvent
}

/** Eenmalige effecten van de LAN-wachtrij: een fout, of een track die erbij kwam. */
sealed interface LanQueueEvent {
    data class Error(val message: String) : LanQueueEvent
    data object Added : LanQueueEvent
}

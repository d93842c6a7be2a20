package nl.wellevik.kampvuur.ui.location

/** Eenmalige effecten van het kaartscherm, los van de toestand. */
sealed interface LocationEvent {
    data class Error(val message: String) : LocationEvent
    data class Melding(val message: String) : LocationEvent
    /** Het gekozen lid deelt niet meer. */
    data class MemberStoppedSharing(val name: String) : LocationEvent
    /** De kaart moet op dit punt centreren. */
    data class CentreerOp(val latitude: Double, val longitude: Double) : LocationEvent
}

/** Waarom delen nu niet loopt zoals bedoeld; zie [LocationUiState.sharingProblem]. */
sealed interface SharingProblem {
    /** Delen loopt op een ander apparaat. */
    data class OtherDevice(val deviceLabel: String?) : SharingProblem
    /** De laatste deel-poging faalde. */
    data class Failure(val reason: String) : SharingProblem
}

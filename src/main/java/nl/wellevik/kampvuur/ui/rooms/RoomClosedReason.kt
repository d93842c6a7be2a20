package nl.wellevik.kampvuur.ui.rooms

/** Waarom een kamer gesloten is. */
enum class RoomClosedReason {
    /** Host sloot de kamer. */
    HostClosed,

    /** Room bestaat niet meer op de server. */
    NotFound,
}

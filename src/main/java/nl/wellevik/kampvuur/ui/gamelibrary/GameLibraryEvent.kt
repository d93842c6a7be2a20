package nl.wellevik.kampvuur.ui.gamelibrary

/**
 * One-off events from the game library: an error to show.
 */
sealed interface GameLibraryEvent {
    data class Error(val message: String) : GameLibraryEvent
}

/*
 * Carries the saved album as a one-off result of the form.
 */
package nl.wellevik.kampvuur.ui.albums

import nl.wellevik.kampvuur.network.dto.AlbumOut

sealed interface AlbumFormEvent {
    data class Opgeslagen(val album: AlbumOut) : AlbumFormEvent
}

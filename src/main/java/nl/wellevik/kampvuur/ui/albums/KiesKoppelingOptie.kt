/*
 * Click action that reports the option's koppeling to onKies, then sets the shared open state to
 * false.
 */
package nl.wellevik.kampvuur.ui.albums

import androidx.compose.runtime.MutableState

import nl.wellevik.kampvuur.data.albums.AlbumKoppeling

private class KiesKoppelingOptie(
    private val onKies: (AlbumKoppeling) -> Unit,
    private val optie: KoppelingOptie,
    private val open: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        onKies(optie.koppeling)
        open.value = false
    }
}

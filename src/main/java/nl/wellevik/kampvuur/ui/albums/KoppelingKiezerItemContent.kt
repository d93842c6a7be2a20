/*
 * Draws one row of the link picker in a lazy list: each call looks up the option at an index,
 * marks it chosen when its link equals the form state's link, and on click reports that link and
 * closes the picker through the shared open flag.
 */
package nl.wellevik.kampvuur.ui.albums

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import nl.wellevik.kampvuur.data.albums.AlbumKoppeling

/**
 * Toont één rij van de koppelingkiezer; de rij is geselecteerd als haar koppeling de huidige is.
 */
class KoppelingKiezerItemContent(
    private val items: List<KoppelingOptie>,
    private val uiState: AlbumFormUiState,
    private val onKies: (AlbumKoppeling) -> Unit,
    private val open: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        // Index must lie within items.
        val optie = items[index]
        // The click handler is remembered per callback and option.
        KoppelingRij(
            label = optie.label,
            bijschrift = optie.subtitel,
            keuze = uiState.koppeling == optie.koppeling,
            onClick = remember(onKies, optie) {
                {
                    onKies(optie.koppeling)
                    // Runs after the choice is reported, so the picker closes only once the form
                    // has the new link.
                    open.value = false
                }
            },
        )
    }
}

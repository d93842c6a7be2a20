/*
 * Click handler for a candidate: it reports the candidate's id to onToevoegen, then sets
 * toonToevoegen to false to close the add list.
 */
package nl.wellevik.kampvuur.ui.albums

import androidx.compose.runtime.MutableState
import nl.wellevik.kampvuur.network.dto.MemberOut

/** Callback die een kandidaat toevoegt en de toevoeg-lijst sluit. */
private class KandidaatToevoegenKlik(
    private val onToevoegen: (Int) -> Unit,
    private val kandidaat: MemberOut,
    private val toonToevoegen: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        onToevoegen(kandidaat.id)
        toonToevoegen.value = false
    }
}

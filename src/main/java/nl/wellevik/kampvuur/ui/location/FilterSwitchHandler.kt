/*
 * Callback object that hands each KaartLaag it receives to the view model's onFilterWissel.
 */
package nl.wellevik.kampvuur.ui.location

import nl.wellevik.kampvuur.data.kaart.KaartLaag

internal class FilterSwitchHandler(private val viewModel: LocationViewModel) :
    (KaartLaag) -> Unit {
    override fun invoke(laag: KaartLaag) {
        viewModel.onFilterWissel(laag)
    }
}

/*
 * Callback object passing a selected adresboekId unchanged to the view model's onMemberSelected.
 */
package nl.wellevik.kampvuur.ui.location

internal class MemberSelectedHandler(private val viewModel: LocationViewModel) : (Int) -> Unit {
    override fun invoke(adresboekId: Int) {
        viewModel.onMemberSelected(adresboekId)
    }
}

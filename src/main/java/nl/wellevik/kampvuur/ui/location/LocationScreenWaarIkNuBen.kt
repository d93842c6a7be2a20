/*
 * On a no-argument call, passes the context, the view model and a permission launcher to
 * waarIkNuBen. The launcher takes permission names and returns each one's granted flag.
 */
package nl.wellevik.kampvuur.ui.location

import android.content.Context
import androidx.activity.compose.ManagedActivityResultLauncher

class LocationScreenWaarIkNuBen(private val context: Context, private val viewModel: LocationViewModel, private val positieToestemming: ManagedActivityResultLauncher<Array<String>, Map<String, Boolean>>) : Function0<Unit> {
	override fun invoke() {
		waarIkNuBen(context, viewModel, positieToestemming)
	}
}

/*
 * Renders the user's own row in the lazy list as a PanelRow, using the place label and timestamps
 * captured at construction.
 */
package nl.wellevik.kampvuur.ui.location

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import nl.wellevik.kampvuur.R

internal class MyLocationRowContent(
    private val myPlaceLabel: String?,
    private val myUpdatedAt: String?,
    private val myLastSeenAt: String?,
) {
    @Composable
    fun LazyItemScope.Content() {
        // The own row has no avatar, takes its name from the string resource kaart_jij, is never
        // marked stale and has no click action.
        PanelRow(
            avatarUrl = null,
            full = stringResource(R.string.kaart_jij),
            placeLabel = myPlaceLabel,
            updatedAt = myUpdatedAt,
            lastSeenAt = myLastSeenAt,
            stale = false,
            onClick = null,
        )
    }
}

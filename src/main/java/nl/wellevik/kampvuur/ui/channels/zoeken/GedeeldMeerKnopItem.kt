package nl.wellevik.kampvuur.ui.channels.zoeken

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

/**
 * Load-more button at the end of the shared-items list.
 */
class GedeeldMeerKnopItem(
    private val state: ChannelZoekUiState,
    private val viewModel: ChannelZoekViewModel,
) {
    @Composable
    fun LazyItemScope.Content() {
        // Disabled while state.bezig is set, so a second load cannot start mid-request.
        MeerKnop(
            enabled = !state.bezig,
            onClick = viewModel::onMeerGedeeld,
        )
    }
}

package nl.wellevik.kampvuur.ui.channels.zoeken

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

/**
 * Load-more button at the end of the hit list.
 */
class TrefferMeerKnopItem(
    private val state: ChannelZoekUiState,
    private val viewModel: ChannelZoekViewModel,
) {
    @Composable
    fun LazyItemScope.Content() {
        // Disabled while state.bezig is set, so overlapping page requests are not triggered.
        MeerKnop(
            enabled = !state.bezig,
            onClick = viewModel::onMeerTreffers,
        )
    }
}

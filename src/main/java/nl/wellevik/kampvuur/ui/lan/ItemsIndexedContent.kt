/*
 * Renders one queue row of a lazy list from its position. The track at index is shown with a
 * 1-based number, and voting is allowed only for non-guests. Boost and demote taps go to the view
 * model with that track's id, and a 1 dp divider in the theme's sunken colour follows each row.
 */
package nl.wellevik.kampvuur.ui.lan

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.unit.dp
import nl.wellevik.kampvuur.network.dto.TrackDto
import nl.wellevik.kampvuur.ui.theme.LocalKampvuurExtraColors

private class ItemsIndexedContent(
    private val items: List<TrackDto>,
    private val viewModel: LanQueueViewModel,
    private val uiState: State<LanQueueUiState>,
) : @Composable LazyItemScope.(@kotlin.ParameterName(name = "index") Int) -> Unit {
    @Composable
    override fun LazyItemScope.invoke(index: Int) {
        val item = items[index]
        // Index 0 is shown as number 1.
        val number = index + 1
        // Reading uiState.value here makes the row recompose when guest status changes.
        val canVote = !uiState.value.isGuest
        QueueRow(
            number = number,
            track = item,
            canVote = canVote,
            onBoost = { viewModel.onBoost(item.id) },
            onDemote = { viewModel.onDemote(item.id) },
        )
        val sunken = LocalKampvuurExtraColors.current.sunken
        HorizontalDivider(
            thickness = 1.dp,
            color = sunken,
        )
    }
}

/*
 * Renders the channel's notification types as one rounded, tinted column inside a lazy list item.
 * Each visible type gets a toggle row that reports changes to the view model. A subscriber strip
 * follows when the state has subscribers for that key, and dividers separate the rows. Tapping a
 * strip stores that type's key in the shared showAbonneesFor state.
 */
package nl.wellevik.kampvuur.ui.channels

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import nl.wellevik.kampvuur.ui.common.NotificationSoortRow

private class NotificationSoortenItem(
    private val uiState: State<ChannelSettingsUiState>,
    private val viewModel: ChannelSettingsViewModel,
    private val showAbonneesFor: MutableState<String?>,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
    ) {
        val all = uiState.value.soorten
        // Voice-join notifications only apply to channels with voice.
        val visible = all.filter { it.key != "voice_join" || uiState.value.hasVoice }
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(12.dp))
                .background(
                    MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.3f),
                ),
        ) {
            visible.forEachIndexed { index, soort ->
                val enabled = uiState.value.voorkeuren[soort.key] ?: soort.standaard
                // The row is marked as saving while its key is in savingKeys.
                val saving = soort.key in uiState.value.savingKeys
                NotificationSoortRow(
                    soort,
                    enabled,
                    saving,
                    { value -> viewModel.onToggle(soort.key, value) },
                )
                val abonnees = uiState.value.abonnees[soort.key]
                // The strip appears only for keys present in the abonnees map.
                if (abonnees != null) {
                    AbonneeStrip(
                        abonnees,
                        { showAbonneesFor.value = soort.key },
                    )
                }
                // Dividers go only between rows, so none follows the last visible row and a single
                // row has none.
                if (index != visible.lastIndex) {
                    HorizontalDivider()
                }
            }
        }
    }
}

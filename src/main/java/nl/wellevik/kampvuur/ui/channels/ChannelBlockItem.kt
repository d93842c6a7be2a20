/*
 * Renders the channel header block in a lazy list item by passing fields from the current settings
 * state to ChannelBlock. Tapping edit sets the shared showEditProfile flag to true.
 */
package nl.wellevik.kampvuur.ui.channels

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

private class ChannelBlockItem(
    private val uiState: State<ChannelSettingsUiState>,
    private val showEditProfile: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        ChannelBlock(
            uiState.value.channelName,
            uiState.value.channelIcon,
            uiState.value.channelDescription,
            uiState.value.hasVoice,
            uiState.value.kanaalLedenCount ?: uiState.value.totalMemberCount,
            uiState.value.besloten,
            uiState.value.createdByName,
            uiState.value.canManageProfile,
            { showEditProfile.value = true },
        )
    }
}

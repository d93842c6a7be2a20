/*
 * Recomputes, for every stand-map emission, whether the spoiler gate is closed for this channel.
 * When the gate closes, it clears messages, mentions, reply, edit and forward targets, thread
 * data, sterretjes and the link preview, and stops loading. Opening the gate only flips the flag
 * and leaves the other fields as they are.
 */
package nl.wellevik.kampvuur.ui.channels

import kotlinx.coroutines.flow.FlowCollector
import nl.wellevik.kampvuur.network.dto.SpoilerwachtStandDto

// Zet de spoilerpoort-stand in de UI bij elke nieuwe stand (alleen als die verandert)

internal class SpoilerpoortCollector(private val viewModel: ChannelDetailViewModel) : FlowCollector<Map<Int, SpoilerwachtStandDto>> {
    override suspend fun emit(value: Map<Int, SpoilerwachtStandDto>) {
        // The emitted map itself is not read; the gate state comes from spoilerpoort.dicht for
        // this channel.
        val dicht = viewModel.spoilerpoort.dicht(viewModel.channel.id)
        if (dicht != viewModel._uiState.value.spoilerpoortDicht) {
            viewModel._uiState.value = if (dicht) {
                viewModel._uiState.value.copy(
                    isLoading = false,
                    messages = emptyList(),
                    mentions = emptyList(),
                    replyTarget = null, editTarget = null, forwardTarget = null, thread = null,
                    sterretjes = emptyList(), threadReplies = emptyList(),
                    linkVoorbeeld = null,
                    spoilerpoortDicht = true,
                )
            } else {
                viewModel._uiState.value.copy(spoilerpoortDicht = false)
            }
        }
    }
}

/*
 * Renders the owner chip at a given index of a lazy list. It looks the owner up in the captured
 * list, remembers a removal click handler built from that owner, and shows it as an end-padded
 * assist chip.
 */
package nl.wellevik.kampvuur.ui.gamelibrary

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.AssistChip
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import nl.wellevik.kampvuur.network.dto.GameLibraryOwnerDto

class GameRowOwnershipItem(
    private val items: List<GameLibraryOwnerDto>,
    private val currentMemberId: Int,
    private val onRemoveOwnership: (GameLibraryOwnerDto) -> Unit
) : @Composable LazyItemScope.(Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within items, or this throws.
        val owner = items[index]
        // Keyed on all three inputs, so the same handler is reused across recompositions until the
        // owner, member id or callback changes.
        val onClick = remember(owner, currentMemberId, onRemoveOwnership) {
            RemoveOwnershipClick(
                owner = owner,
                currentMemberId = currentMemberId,
                onRemoveOwnership = onRemoveOwnership
            )
        }
        AssistChip(
            onClick = onClick,
            label = GameOwnerLabel(owner),
            modifier = Modifier.padding(end = 6.dp)
        )
    }
}

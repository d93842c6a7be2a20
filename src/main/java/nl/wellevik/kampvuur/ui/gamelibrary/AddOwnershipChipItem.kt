/*
 * Renders one lazy-list item: an assist chip with the localized add-ownership label, whose click
 * calls the supplied callback directly.
 */
package nl.wellevik.kampvuur.ui.gamelibrary

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.AssistChip
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import nl.wellevik.kampvuur.R

/**
 * Implements the composable item function type itself, so an instance can stand in for an item
 * lambda.
 */
internal class AddOwnershipChipItem(
    private val onAddOwnership: () -> Unit,
) : @Composable LazyItemScope.() -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        AssistChip(
            onClick = onAddOwnership,
            label = { Text(stringResource(R.string.game_library_add_ownership)) },
        )
    }
}

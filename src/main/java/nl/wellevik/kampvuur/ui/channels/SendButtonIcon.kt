/*
 * Draws the send icon as a composable lambda whose tint depends on whether sending can be
 * confirmed.
 */
package nl.wellevik.kampvuur.ui.channels

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Send
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.ui.res.stringResource
import nl.wellevik.kampvuur.R
import nl.wellevik.kampvuur.ui.theme.backgroundDark

private class SendButtonIcon(
    private val canConfirm: Boolean,
) : @Composable
    (Composer, Int) -> Unit {
    @Composable
    override fun invoke(
        composer: Composer,
        changed: Int,
    ) {
        // When canConfirm is true the icon takes the fixed dark background colour, otherwise the
        // theme's onSurfaceVariant. Either way, its description text comes from a string resource.
        Icon(
            Icons.Filled.Send,
            contentDescription = stringResource(R.string.channel_message_send),
            tint = if (canConfirm) backgroundDark else MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}

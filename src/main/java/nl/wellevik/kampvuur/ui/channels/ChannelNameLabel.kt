/*
 * Supplies the bold channel caption placed as content inside a Row.
 */
package nl.wellevik.kampvuur.ui.channels

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/**
 * Returns a Row-scoped lambda instead of drawing, so the caller decides where the caption appears.
 */
@Composable
private fun ChannelNameLabel(channelName: String): @Composable RowScope.() -> Unit =
    {
        Text(
            "Plaats in #$channelName",
            fontSize = 14.sp,
            fontWeight = FontWeight.Bold,
        )
    }

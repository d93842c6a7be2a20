/*
 * Renders three tabs that share one MutableIntState as the selected index, from 0 to 2. Each click
 * writes that tab's own index, and a tab shows as selected only while the state holds its index.
 */
package nl.wellevik.kampvuur.ui.channels

import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState

@Composable
internal fun GifPickerSheetTabs(tab: MutableIntState) {
    Tab(
        selected = tab.intValue == 0,
        onClick = { tab.intValue = 0 },
        text = { Text("GIF's delen") }
    )
    Tab(
        selected = tab.intValue == 1,
        onClick = { tab.intValue = 1 },
        text = { Text("GIF's zoeken") }
    )
    Tab(
        selected = tab.intValue == 2,
        onClick = { tab.intValue = 2 },
        text = { Text("Tenor zoeken") }
    )
}

package nl.wellevik.kampvuur.ui.common

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import nl.wellevik.kampvuur.network.dto.NotificationSoortDto

/**
 * Eén meldingsoort met een schakelaar; [enabled] is of hij aan staat. Zolang [saving] waar is,
 * draait er een spinner en is de schakelaar niet te bedienen.
 */
@Composable
fun NotificationSoortRow(soort: NotificationSoortDto, enabled: Boolean, saving: Boolean, onToggle: (Boolean) -> Unit) {
    Row(
        Modifier.fillMaxWidth().padding(horizontal = 14.dp, vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(soort.label, modifier = Modifier.weight(1f), style = MaterialTheme.typography.bodyLarge)
        if (saving) {
            Box(Modifier.padding(end = 10.dp)) { CircularProgressIndicator(Modifier.size(16.dp), strokeWidth = 2.dp) }
        }
        Switch(checked = enabled, onCheckedChange = onToggle, enabled = !saving)
    }
}

/*
 * Shows a dialog with a message's delivery status, which it asks the view model to fetch as soon
 * as it appears and then reads back from the view model's `berichtInfo` flow. The current value of
 * that flow drives the body: null means still loading, a failure shows its detail or a fallback
 * text, and a success shows either the server's reason and explanation or the delivered and
 * pending recipient lists.
 */
package nl.wellevik.kampvuur.ui.channels

import androidx.compose.foundation.layout.Column
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.text.font.FontWeight
import nl.wellevik.kampvuur.data.util.ApiResult
import nl.wellevik.kampvuur.data.util.formatShortDateTime
import nl.wellevik.kampvuur.network.dto.ChatMessageDto

/**
 * Wie een bericht kreeg: afgeleverd en nog niet afgeleverd, zoals [viewModel] het van de server
 * haalt. Deelt de server het niet (`beschikbaar` uit), dan staan de reden en de uitleg er in
 * plaats daarvan.
 */
@Composable
internal fun BerichtInfoDialoog(viewModel: ChannelDetailViewModel, bericht: ChatMessageDto, onSluiten: () -> Unit) {
    // Keyed on the message id, so the request is made once for each shown message; the answer does
    // not come back from this call but arrives through the flow collected below.
    LaunchedEffect(bericht.id) { viewModel.onBerichtInfo(bericht.id) }
    val info by viewModel.berichtInfo.collectAsState()
    AlertDialog(
        onDismissRequest = onSluiten,
        confirmButton = { TextButton(onClick = onSluiten) { Text("Sluiten") } },
        title = { Text("Berichtinfo") },
        text = {
            Column {
                // Binding the value to `r` lets each branch use the smart cast to the matching
                // result type.
                when (val r = info) {
                    null -> Text("Laden…")
                    is ApiResult.Failure -> Text(r.detail ?: "Kon de info niet laden")
                    is ApiResult.Success -> if (!r.value.beschikbaar) {
                        r.value.reden?.let { Text(it, fontWeight = FontWeight.SemiBold) }
                        r.value.uitleg?.let { Text(it) }
                    } else {
                        // Counts delivered entries against `recipientCount`, e.g. 3 delivered of 5
                        // recipients gives "Afgeleverd (3/5)"; the pending list below gets its own
                        // count.
                        Text("Afgeleverd (${r.value.delivered.size}/${r.value.recipientCount})", fontWeight = FontWeight.SemiBold)
                        r.value.delivered.forEach { d ->
                            Text(d.memberName + (d.deliveredAt?.let { " · " + formatShortDateTime(it) } ?: ""))
                        }
                        Text("Nog niet afgeleverd (${r.value.pending.size})", fontWeight = FontWeight.SemiBold)
                        r.value.pending.forEach { Text(it.memberName) }
                    }
                }
            }
        },
    )
}

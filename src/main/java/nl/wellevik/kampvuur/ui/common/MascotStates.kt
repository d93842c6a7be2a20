package nl.wellevik.kampvuur.ui.common

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringArrayResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import nl.wellevik.kampvuur.R

/** Foutstaat: de fout-mascotte, de melding en een knop om het opnieuw te proberen. */
@Composable
fun MascotErrorState(message: String, onRetry: () -> Unit, modifier: Modifier = Modifier) {
    MascotVlak(R.drawable.mascot_error, message, modifier) {
        Button(onClick = onRetry) { Text(stringResource(R.string.mascot_retry)) }
    }
}

/** Lege staat: de lege-mascotte met een tekst, en een knop als er iets te doen valt. */
@Composable
fun MascotEmptyState(
    message: String,
    modifier: Modifier = Modifier,
    actionLabel: String? = null,
    onAction: (() -> Unit)? = null,
) {
    MascotVlak(R.drawable.mascot_empty, message, modifier) {
        // Both are needed: a label without an action (or the other way round) shows no button.
        if (actionLabel != null && onAction != null) {
            OutlinedButton(onClick = onAction) { Text(actionLabel) }
        }
    }
}

/** Kleine laadhint: de laad-mascotte met een willekeurige regel uit de laadpool. */
@Composable
fun MascotLoadingHint(modifier: Modifier = Modifier) {
    val pool = stringArrayResource(R.array.mascot_loading_pool)
    // Picked once per appearance, so recomposition does not swap the line while loading.
    val regel = remember { pool.random() }
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Image(painterResource(R.drawable.mascot_loading), contentDescription = null, modifier = Modifier.size(40.dp))
        Text(
            regel,
            modifier = Modifier.padding(start = 10.dp),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall,
        )
    }
}

// Gedeelde opmaak van de fout- en lege staat: mascotte, tekst, knop eronder.
@Composable
private fun MascotVlak(mascotte: Int, tekst: String, modifier: Modifier, knop: @Composable () -> Unit) {
    Column(
        modifier = modifier.padding(24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(12.dp, Alignment.CenterVertically),
    ) {
        Image(painterResource(mascotte), contentDescription = null, modifier = Modifier.size(96.dp))
        Text(
            tekst,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodyMedium,
            textAlign = TextAlign.Center,
        )
        knop()
    }
}

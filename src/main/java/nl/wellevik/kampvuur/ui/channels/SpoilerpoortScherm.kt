package nl.wellevik.kampvuur.ui.channels

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import nl.wellevik.kampvuur.R
import nl.wellevik.kampvuur.ui.common.MascotErrorState
import nl.wellevik.kampvuur.ui.common.MascotLoadingHint
import nl.wellevik.kampvuur.ui.common.SubScreenScaffold

/**
 * Staat in plaats van de chat zolang de spoilerpoort van het kanaal dicht is: wat er sinds je
 * vorige bezoek gebeurde (zonder spoilers), de volgende sessie, en de vraag of je het al zag.
 */
@Composable
internal fun SpoilerpoortScherm(
    viewModel: SpoilerpoortViewModel,
    kanaalNaam: String,
    onTerug: () -> Unit,
    onGeopend: () -> Unit,
) {
    val state by viewModel.uiState.collectAsState()
    SubScreenScaffold(title = kanaalNaam, onBack = onTerug) {
        when {
            state.isLoading -> MascotLoadingHint(Modifier.padding(24.dp))
            state.error != null && state.samenvatting == null && state.uitleg == null ->
                MascotErrorState(message = state.error ?: "", onRetry = viewModel::onOpnieuw)
            else -> Column(
                modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(24.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                Text(stringResource(R.string.spoilerwacht_kop), style = MaterialTheme.typography.headlineSmall)
                state.samenvatting?.let {
                    Text(stringResource(R.string.spoilerwacht_sinds_vorig_bezoek), style = MaterialTheme.typography.titleSmall)
                    Text(it, style = MaterialTheme.typography.bodyMedium)
                }
                spoilerwachtVolgendeRegel(state.volgende)?.let {
                    Text(it, style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.onSurfaceVariant)
                }
                state.uitleg?.let { Text(it, style = MaterialTheme.typography.bodySmall) }
                Text(stringResource(R.string.spoilerwacht_vraag), style = MaterialTheme.typography.titleMedium)
                state.error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
                Button(
                    onClick = { viewModel.onToonHetKanaal(onGeopend) },
                    enabled = !state.isBezig,
                    modifier = Modifier.fillMaxWidth(),
                ) { Text(stringResource(R.string.spoilerwacht_tonen)) }
                OutlinedButton(onClick = onTerug, modifier = Modifier.fillMaxWidth()) {
                    Text(stringResource(R.string.spoilerwacht_nog_niet))
                }
            }
        }
    }
}

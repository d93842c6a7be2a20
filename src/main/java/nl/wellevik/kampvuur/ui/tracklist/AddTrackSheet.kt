package nl.wellevik.kampvuur.ui.tracklist

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import nl.wellevik.kampvuur.R
import nl.wellevik.kampvuur.data.util.ApiResult
import nl.wellevik.kampvuur.data.youtube.YoutubeSearchOutcome
import nl.wellevik.kampvuur.ui.common.SearchDialogState

/** Onder dit aantal resterende zoekopdrachten verschijnt de waarschuwing over het zoekbudget. */
private const val ZOEKBUDGET_LAAG = 10

/**
 * Een nummer toevoegen: zoeken op YouTube of een link plakken, met het vinkje "LAN-fragment".
 * [onAdd] krijgt de link en of het een LAN-fragment is.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AddTrackSheet(
    onDismiss: () -> Unit,
    onAdd: (url: String, lanFragment: Boolean) -> Unit,
    onSearchYoutube: suspend (String) -> ApiResult<YoutubeSearchOutcome>,
) {
    val scope = rememberCoroutineScope()
    var zoekterm by remember { mutableStateOf("") }
    var link by remember { mutableStateOf("") }
    var lanFragment by remember { mutableStateOf(false) }
    var zoektoestand by remember { mutableStateOf<SearchDialogState?>(null) }
    ModalBottomSheet(onDismissRequest = onDismiss) {
        Column(Modifier.padding(horizontal = 20.dp).padding(bottom = 24.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(stringResource(R.string.add_track_title), style = MaterialTheme.typography.titleLarge)
            Row(verticalAlignment = Alignment.CenterVertically) {
                OutlinedTextField(zoekterm, { zoekterm = it }, Modifier.weight(1f), label = { Text(stringResource(R.string.track_search_title)) }, singleLine = true)
                TextButton(
                    enabled = zoekterm.isNotBlank() && zoektoestand != SearchDialogState.Loading,
                    onClick = {
                        zoektoestand = SearchDialogState.Loading
                        scope.launch {
                            zoektoestand = when (val r = onSearchYoutube(zoekterm.trim())) {
                                is ApiResult.Success -> SearchDialogState.Success(r.value)
                                is ApiResult.Failure -> SearchDialogState.Error(r.detail ?: "Zoeken lukte niet")
                            }
                        }
                    },
                ) { Text("Zoek") }
            }
            when (val z = zoektoestand) {
                SearchDialogState.Loading -> CircularProgressIndicator()
                is SearchDialogState.Error -> Text(z.message, color = MaterialTheme.colorScheme.error)
                is SearchDialogState.Success -> z.outcome.let { u ->
                    if (u.zoekopdrachtenOver < ZOEKBUDGET_LAAG) {
                        Text(stringResource(R.string.track_search_quota_low), style = MaterialTheme.typography.bodySmall)
                    }
                    if (u.resultaten.isEmpty()) Text(stringResource(R.string.track_search_empty))
                    LazyColumn(Modifier.heightIn(max = 260.dp)) {
                        items(u.resultaten, key = { it.videoId }) { kandidaat ->
                            val al = when {
                                kandidaat.alreadyInList -> stringResource(R.string.track_search_already_in_list)
                                kandidaat.alreadyQueued -> stringResource(R.string.track_search_already_queued)
                                else -> null
                            }
                            Column(
                                Modifier.fillMaxWidth()
                                    .clickable(enabled = al == null) { onAdd("https://www.youtube.com/watch?v=${kandidaat.videoId}", lanFragment) }
                                    .padding(vertical = 6.dp),
                            ) {
                                Text(kandidaat.title)
                                Text(listOfNotNull(kandidaat.channelTitle, al).joinToString(" · "), style = MaterialTheme.typography.bodySmall)
                            }
                        }
                    }
                }
                null -> Unit
            }
            Text(stringResource(R.string.add_track_section_url), style = MaterialTheme.typography.titleSmall)
            OutlinedTextField(
                link, { link = it }, Modifier.fillMaxWidth(),
                placeholder = { Text(stringResource(R.string.add_track_url_hint)) }, singleLine = true,
            )
            Row(verticalAlignment = Alignment.CenterVertically) {
                Checkbox(lanFragment, { lanFragment = it })
                Column {
                    Text(stringResource(R.string.add_track_lan_fragment))
                    Text(stringResource(R.string.add_track_lan_fragment_footer), style = MaterialTheme.typography.bodySmall)
                }
            }
            Button(onClick = { onAdd(link.trim(), lanFragment) }, enabled = link.isNotBlank(), modifier = Modifier.fillMaxWidth()) {
                Text(stringResource(R.string.add_track_submit))
            }
        }
    }
}

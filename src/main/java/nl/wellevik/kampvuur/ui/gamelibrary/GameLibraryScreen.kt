package nl.wellevik.kampvuur.ui.gamelibrary

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.AssistChip
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import nl.wellevik.kampvuur.R
import nl.wellevik.kampvuur.network.dto.GameLibraryDto

/**
 * De spellenkast: alle spellen met wie ze op welk platform heeft; een spel toevoegen, je eigen
 * bezit toevoegen of weghalen (tik op je eigen chip).
 */
@Composable
fun GameLibraryScreen(viewModel: GameLibraryViewModel, currentMemberId: Int) {
    val state by viewModel.uiState.collectAsState()
    val snackbarHostState = remember { SnackbarHostState() }
    LaunchedEffect(viewModel) {
        viewModel.events.collect { event ->
            when (event) {
                is GameLibraryEvent.Error -> snackbarHostState.showSnackbar(event.message)
            }
        }
    }
    var nieuweNaam by remember { mutableStateOf("") }
    Box(Modifier.fillMaxSize()) {
        LazyColumn(contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            item(key = "nieuw") {
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    OutlinedTextField(
                        value = nieuweNaam,
                        onValueChange = { nieuweNaam = it },
                        label = { Text("Nieuw spel") },
                        singleLine = true,
                        modifier = Modifier.weight(1f),
                    )
                    Button(onClick = {
                        viewModel.onCreate(nieuweNaam, null, null, null, null)
                        nieuweNaam = ""
                    }, enabled = nieuweNaam.isNotBlank()) { Text("Toevoegen") }
                }
            }
            when {
                state.isLoading && state.games.isEmpty() -> item(key = "laden") { CircularProgressIndicator() }
                state.error != null && state.games.isEmpty() -> item(key = "fout") {
                    Text(state.error.orEmpty(), color = MaterialTheme.colorScheme.error)
                }
            }
            items(state.games, key = { it.id }) { game ->
                GameRij(
                    game = game,
                    platforms = state.platforms,
                    currentMemberId = currentMemberId,
                    onDelete = { viewModel.onDelete(game.id) },
                    onAddOwnership = { viewModel.onAddOwnership(game.id, it) },
                    onRemoveOwnership = { viewModel.onRemoveOwnership(game.id, it) },
                )
            }
        }
        SnackbarHost(snackbarHostState, Modifier.align(Alignment.BottomCenter))
    }
}

@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun GameRij(
    game: GameLibraryDto,
    platforms: List<String>,
    currentMemberId: Int,
    onDelete: () -> Unit,
    onAddOwnership: (String) -> Unit,
    onRemoveOwnership: (String) -> Unit,
) {
    var kiesPlatform by remember { mutableStateOf(false) }
    Column {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(game.name, fontWeight = FontWeight.SemiBold, modifier = Modifier.weight(1f))
            IconButton(onClick = onDelete) { Icon(Icons.Filled.Delete, contentDescription = "Verwijderen") }
        }
        FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            game.owners.forEach { owner ->
                AssistChip(
                    onClick = { if (owner.memberId == currentMemberId) onRemoveOwnership(owner.platform) },
                    label = { Text("${owner.memberName} · ${owner.platform}") },
                )
            }
            Box {
                AssistChip(
                    onClick = { kiesPlatform = true },
                    label = { Text(stringResource(R.string.game_library_add_ownership)) },
                )
                DropdownMenu(expanded = kiesPlatform, onDismissRequest = { kiesPlatform = false }) {
                    platforms.forEach { platform ->
                        DropdownMenuItem(text = { Text(platform) }, onClick = {
                            kiesPlatform = false
                            onAddOwnership(platform)
                        })
                    }
                }
            }
        }
    }
}

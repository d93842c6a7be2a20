package nl.wellevik.kampvuur.ui.games

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import nl.wellevik.kampvuur.ui.common.MascotErrorState
import nl.wellevik.kampvuur.ui.common.SkeletonBlock
import nl.wellevik.kampvuur.ui.theme.LocalKampvuurExtraColors

/**
 * Het speloverzicht: per spel een kaart met de scores van de gekozen periode, en per spel een
 * rij om solo te spelen, een groep te starten of mee te doen in een wachtende lobby.
 */
@Composable
fun GamesScreen(
    viewModel: GamesViewModel,
    onOpenSession: (Int) -> Unit,
    onOpenTopscores: (String) -> Unit,
) {
    val state by viewModel.uiState.collectAsState()
    val snackbarHostState = remember { SnackbarHostState() }
    LaunchedEffect(viewModel) {
        viewModel.events.collect { event ->
            when (event) {
                is GamesEvent.SessionReady -> onOpenSession(event.sessionId)
                is GamesEvent.Error -> snackbarHostState.showSnackbar(event.message)
            }
        }
    }
    Box(Modifier.fillMaxSize()) {
        when {
            state.isLoading && state.cards.isEmpty() -> Column(Modifier.padding(16.dp)) {
                SkeletonBlock(modifier = Modifier.fillMaxWidth().height(140.dp))
            }
            state.error != null -> MascotErrorState(
                message = state.error ?: "Kon games niet laden",
                onRetry = viewModel::retry,
                modifier = Modifier.fillMaxWidth().padding(top = 40.dp),
            )
            else -> LazyColumn(
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                item(key = "periode") { PeriodSegment(selected = state.period, onSelect = viewModel::onSelectPeriod) }
                item(key = "kaarten") {
                    LazyRow(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                        items(state.cards, key = { it.gameType }) { card ->
                            GameCard(
                                card = card,
                                modifier = Modifier.width(220.dp),
                                currentMemberId = state.currentMemberId,
                                onOpenTopscores = onOpenTopscores,
                            )
                        }
                    }
                }
                item(key = "spelen") { Text("Spelen", fontWeight = FontWeight.SemiBold, fontSize = 16.sp) }
                items(state.spelenRows, key = { "spelen-${it.gameType}" }) { row ->
                    SpelenRij(
                        row = row,
                        bezig = state.isStartingSession,
                        onSolo = { viewModel.onPlaySolo(row.gameType) },
                        onGroep = { viewModel.onCreateGroup(row.gameType) },
                        onMeedoen = { row.lobbySession?.let { viewModel.onJoinLobby(it.id) } },
                    )
                }
            }
        }
        SnackbarHost(snackbarHostState, Modifier.align(Alignment.BottomCenter))
    }
}

@Composable
private fun SpelenRij(row: SpelenRow, bezig: Boolean, onSolo: () -> Unit, onGroep: () -> Unit, onMeedoen: () -> Unit) {
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        Column(Modifier.weight(1f)) {
            Text("${row.emoji} ${row.displayName}", fontWeight = FontWeight.SemiBold)
            Text(
                row.contextLine,
                fontSize = 12.sp,
                color = if (row.isPrimaryLobby) MaterialTheme.colorScheme.primary else LocalKampvuurExtraColors.current.dimmedText,
            )
        }
        if (row.lobbySession != null) {
            Button(onClick = onMeedoen) { Text("Doe mee") }
        } else {
            OutlinedButton(onClick = onSolo, enabled = !bezig) { Text("Solo") }
            Button(onClick = onGroep, enabled = !bezig) { Text("Groep") }
        }
    }
}

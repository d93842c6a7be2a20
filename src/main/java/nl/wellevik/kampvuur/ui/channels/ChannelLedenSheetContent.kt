package nl.wellevik.kampvuur.ui.channels

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import nl.wellevik.kampvuur.network.dto.MemberOut
import nl.wellevik.kampvuur.ui.common.MemberAvatar

/**
 * De inhoud van [ChannelLedenSheet]: wie er in het kanaal zit, meedoen of stoppen, en in een
 * besloten kanaal leden toevoegen en verwijderen (de server bewaakt wie dat mag).
 */
@Composable
internal fun ChannelLedenSheetContent(
    uiState: ChannelDetailUiState,
    meedoen: Boolean,
    onMeedoen: () -> Unit,
    onVerwijderen: (memberId: Int) -> Unit,
    onToevoegen: () -> Unit,
    onStoppen: () -> Unit,
) {
    Column(Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 8.dp)) {
        Text(
            "Leden" + (uiState.channelAantalLeden?.let { " ($it)" } ?: ""),
            style = MaterialTheme.typography.titleMedium,
        )
        when {
            uiState.ledenLaden -> CircularProgressIndicator(Modifier.padding(16.dp))
            uiState.ledenFout != null -> Text(uiState.ledenFout, color = MaterialTheme.colorScheme.error)
            else -> LazyColumn(Modifier.heightIn(max = 360.dp)) {
                items(uiState.leden, key = { it.memberId }) { lid ->
                    Row(Modifier.fillMaxWidth().padding(vertical = 6.dp), verticalAlignment = Alignment.CenterVertically) {
                        MemberAvatar(lid.avatarUrl, lid.name, 32.dp)
                        Text(if (lid.isMij) "${lid.name} (jij)" else lid.name, Modifier.weight(1f).padding(start = 12.dp))
                        if (uiState.channelBesloten && !lid.isMij) {
                            TextButton(onClick = { onVerwijderen(lid.memberId) }) { Text("Verwijderen") }
                        }
                    }
                }
            }
        }
        if (uiState.magLedenToevoegen) {
            TextButton(onClick = onToevoegen) { Text("Lid toevoegen") }
        }
        if (!uiState.channelLid) {
            Button(onClick = onMeedoen, enabled = !meedoen, modifier = Modifier.fillMaxWidth()) { Text("Meedoen") }
        } else {
            TextButton(onClick = onStoppen, enabled = !uiState.lidmaatschapBezig) {
                Text("Stoppen met dit kanaal", color = MaterialTheme.colorScheme.error)
            }
        }
    }
}

/** Een groepslid dat nog niet in het kanaal zit; toevoegen sluit de keuze. */
@Composable
internal fun ChannelLedenSheetKandidaat(member: MemberOut, onToevoegen: (Int) -> Unit, dismiss: () -> Unit) {
    Row(
        Modifier.fillMaxWidth().clickable { onToevoegen(member.id); dismiss() }.padding(vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        MemberAvatar(member.avatarUrl, member.name, 28.dp)
        Text(member.name, Modifier.padding(start = 12.dp))
    }
}

/*
 * Holds small building blocks shared by the day quiz screens: a level label, the campfire mark, a
 * section heading, a filled or outlined button, and a bottom sheet that posts the result's share
 * text to a chat channel. The sheet keeps its own remembered state. That state is the channel
 * list, the last message and a busy flag. The sheet loads channels once when it appears and sends
 * through the chat repository in a coroutine scope tied to its composition. A successful send
 * closes the sheet through onDismiss.
 */
package nl.wellevik.kampvuur.ui.dagquiz

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.launch
import nl.wellevik.kampvuur.R
import nl.wellevik.kampvuur.data.channel.ChannelRepository
import nl.wellevik.kampvuur.data.chat.ChatRepository
import nl.wellevik.kampvuur.data.util.ApiResult
import nl.wellevik.kampvuur.network.dto.ChannelDto
import nl.wellevik.kampvuur.network.dto.DagquizNiveau
import nl.wellevik.kampvuur.ui.theme.LocalKampvuurExtraColors
import nl.wellevik.kampvuur.ui.theme.fredoka

/** Korte naam van een niveau: "Makkelijke", "Gemiddelde" of "Moeilijke". */
fun niveauLabelKort(niveau: String): String = when (niveau) {
    // Matches against the DagquizNiveau constants; any other level string is returned unchanged.
    DagquizNiveau.EASY -> "Makkelijke"
    DagquizNiveau.MEDIUM -> "Gemiddelde"
    DagquizNiveau.HARD -> "Moeilijke"
    else -> niveau
}

/** Het kampvuur-beeldmerk; [branden] 0 toont het gedoofd (half doorzichtig). */
@Composable
fun KampvuurMark(tekengrootte: Dp, branden: Int) {
    // contentDescription is null, so the mark is treated as decorative. Any positive branden draws
    // it at full opacity; zero or below draws it at 0.4.
    Image(
        painter = painterResource(R.drawable.mascot_logo),
        contentDescription = null,
        modifier = Modifier.size(tekengrootte).alpha(if (branden > 0) 1f else 0.4f),
    )
}

/** Sectiekop met een optionele kleine regel erboven. */
@Composable
fun Sectiekop(titel: String, kicker: String) {
    Column {
        // An empty kicker leaves out the small line entirely, as the share sheet does.
        if (kicker.isNotEmpty()) {
            Text(kicker, fontSize = 11.sp, color = LocalKampvuurExtraColors.current.dimmedText)
        }
        Text(titel, fontFamily = fredoka, fontWeight = FontWeight.SemiBold, fontSize = 16.sp)
    }
}

/** Knop; [kern] is de hoofdactie (gevuld), anders omlijnd. */
@Composable
fun Knop(label: String, kern: Boolean, onClick: () -> Unit, modifier: Modifier = Modifier) {
    // Both branches receive the same modifier, so layout is the same whether the button is filled
    // or outlined.
    if (kern) Button(onClick = onClick, modifier = modifier) { Text(label) }
    else OutlinedButton(onClick = onClick, modifier = modifier) { Text(label) }
}

/**
 * Sheet om de deelkaart van de uitslag als bericht in een kanaal te plaatsen: laadt de kanalen,
 * stuurt de kaart naar het gekozen kanaal en sluit na succes.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun DagquizShareSheet(
    deelkaart: String,
    channelRepository: ChannelRepository,
    chatRepository: ChatRepository,
    onDismiss: () -> Unit,
) {
    // A null kanalen means not loaded yet. melding holds the latest error, from loading or from
    // sending. bezig disables the rows while a send runs.
    var kanalen by remember { mutableStateOf<List<ChannelDto>?>(null) }
    var melding by remember { mutableStateOf<String?>(null) }
    var bezig by remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()
    // Keyed on Unit, so it runs once each time the sheet enters composition; there is no retry,
    // and a failed load leaves melding set and the list empty.
    LaunchedEffect(Unit) {
        when (val r = channelRepository.getChannels()) {
            is ApiResult.Success -> kanalen = r.value
            is ApiResult.Failure -> melding = r.detail ?: "Kon de kanalen niet laden"
        }
    }
    ModalBottomSheet(onDismissRequest = onDismiss) {
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Sectiekop(titel = "Deel uitslag", kicker = "")
            Text(deelkaart, fontSize = 13.sp)
            melding?.let { Text(it, color = androidx.compose.material3.MaterialTheme.colorScheme.error, fontSize = 12.sp) }
            val lijst = kanalen
            // The spinner shows only while neither channels nor an error exist; after a failed
            // load, only the message remains.
            if (lijst == null && melding == null) CircularProgressIndicator()
            LazyColumn {
                items(lijst.orEmpty(), key = { it.id }) { kanaal ->
                    Row(
                        Modifier.fillMaxWidth().clickable(enabled = !bezig) {
                            // Set before launching so the rows are disabled at the next
                            // recomposition, before the network call returns.
                            bezig = true
                            scope.launch {
                                // The share card text is sent unchanged as the message body to the
                                // tapped channel.
                                when (val r = chatRepository.send(channelId = kanaal.id, body = deelkaart)) {
                                    is ApiResult.Success -> onDismiss()
                                    is ApiResult.Failure -> melding = r.detail ?: "Kon de uitslag niet delen"
                                }
                                // Reset after both outcomes, so after a failure the user can tap a
                                // channel again.
                                bezig = false
                            }
                        }.padding(vertical = 10.dp),
                    ) { Text("#${kanaal.name}") }
                }
            }
        }
    }
}

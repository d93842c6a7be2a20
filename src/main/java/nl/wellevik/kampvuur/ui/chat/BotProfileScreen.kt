package nl.wellevik.kampvuur.ui.chat

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import nl.wellevik.kampvuur.ui.common.MascotLoadingHint

/** Het profiel van een bot: in welke kanalen hij zit en welke commando's hij kent. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun BotProfileScreen(viewModel: BotProfileViewModel, onBack: () -> Unit) {
    val state by viewModel.uiState.collectAsState()
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(state.data?.name ?: "Bot") },
                navigationIcon = {
                    IconButton(onClick = onBack, content = BotProfileScreenIcons.terug)
                },
            )
        },
    ) { padding ->
        val data = state.data
        Column(
            Modifier.padding(padding).fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            when {
                state.isLoading -> MascotLoadingHint()
                data == null -> Text(state.error ?: "Kon botprofiel niet laden", color = MaterialTheme.colorScheme.error)
                else -> {
                    if (data.channels.isNotEmpty()) {
                        Text("Kanalen", style = MaterialTheme.typography.titleSmall)
                        Text(data.channels.joinToString(", ") { "#${it.name}" })
                    }
                    if (data.commands.isNotEmpty()) {
                        Text("Commando's", style = MaterialTheme.typography.titleSmall)
                        data.commands.forEach { c ->
                            Text(c.aanroep, fontFamily = FontFamily.Monospace)
                            Text(c.uitleg, style = MaterialTheme.typography.bodySmall, modifier = Modifier.padding(bottom = 4.dp))
                        }
                    }
                }
            }
        }
    }
}

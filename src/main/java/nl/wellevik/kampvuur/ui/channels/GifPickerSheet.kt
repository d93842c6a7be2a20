package nl.wellevik.kampvuur.ui.channels

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import nl.wellevik.kampvuur.data.chat.ChatRepository
import nl.wellevik.kampvuur.data.util.ApiResult
import nl.wellevik.kampvuur.data.util.absoluteUrl
import nl.wellevik.kampvuur.network.dto.AttachmentDto
import nl.wellevik.kampvuur.network.dto.GiphySearchResultDto
import nl.wellevik.kampvuur.ui.common.StatusAsyncImage

/**
 * De GIF-kiezer onder de chatinvoer: "GIF's delen" is de gedeelde bibliotheek, "GIF's zoeken"
 * zoekt bij GIPHY. Een gekozen GIF komt als bijlage terug via [onGekozen]. Voor "Tenor zoeken"
 * heeft de app geen endpoint; dat tabblad blijft leeg.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun GifPickerSheet(chatRepository: ChatRepository, onDismiss: () -> Unit, onGekozen: (AttachmentDto) -> Unit) {
    val tab = remember { mutableIntStateOf(0) }
    val scope = rememberCoroutineScope()
    var zoekterm by remember { mutableStateOf("") }
    var resultaten by remember { mutableStateOf<List<GiphySearchResultDto>?>(null) }
    var fout by remember { mutableStateOf<String?>(null) }
    val bibliotheek by produceState<List<AttachmentDto>?>(null) {
        value = when (val r = chatRepository.getGifLibrary()) {
            is ApiResult.Success -> r.value
            is ApiResult.Failure -> emptyList<AttachmentDto>().also { fout = r.detail ?: "Kon de GIF's niet laden" }
        }
    }
    fun zoek() {
        if (zoekterm.isBlank()) return
        scope.launch {
            when (val r = chatRepository.searchGiphy(zoekterm.trim())) {
                is ApiResult.Success -> { resultaten = r.value; fout = null }
                is ApiResult.Failure -> fout = r.detail ?: "Zoeken lukte niet"
            }
        }
    }
    fun kies(giphyId: String) {
        scope.launch {
            when (val r = chatRepository.pickGiphy(giphyId)) {
                is ApiResult.Success -> onGekozen(r.value)
                is ApiResult.Failure -> fout = r.detail ?: "Deze GIF lukte niet"
            }
        }
    }

    ModalBottomSheet(onDismissRequest = onDismiss) {
        Column(Modifier.fillMaxWidth().heightIn(min = 320.dp).padding(horizontal = 12.dp)) {
            TabRow(selectedTabIndex = tab.intValue) { GifPickerSheetTabs(tab) }
            if (tab.intValue == 1) {
                OutlinedTextField(
                    value = zoekterm,
                    onValueChange = { zoekterm = it },
                    placeholder = { Text("Zoek een GIF") },
                    singleLine = true,
                    keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
                    keyboardActions = KeyboardActions(onSearch = { zoek() }),
                    trailingIcon = { IconButton(onClick = ::zoek) { Icon(Icons.Filled.Search, contentDescription = "GIF zoeken") } },
                    modifier = Modifier.fillMaxWidth().padding(top = 8.dp),
                )
            }
            fout?.let { Text(it, color = MaterialTheme.colorScheme.error, modifier = Modifier.padding(8.dp)) }
            when (tab.intValue) {
                0 -> bibliotheek?.let { lijst ->
                    if (lijst.isEmpty()) Text("Nog geen GIF's gedeeld", Modifier.padding(8.dp))
                    LazyVerticalGrid(GridCells.Adaptive(108.dp)) {
                        items(lijst.size, key = { lijst[it].id }) { i ->
                            StatusAsyncImage(
                                model = absoluteUrl(lijst[i].url),
                                contentDescription = lijst[i].originalName,
                                modifier = Modifier.padding(4.dp).size(100.dp).clickable { onGekozen(lijst[i]) },
                                contentScale = ContentScale.Crop,
                            )
                        }
                    }
                }
                1 -> resultaten?.let { lijst ->
                    if (lijst.isEmpty()) Text("Geen GIF's gevonden", Modifier.padding(8.dp))
                    LazyVerticalGrid(GridCells.Adaptive(108.dp)) {
                        items(
                            count = lijst.size,
                            key = GiphyResultsKey({ (it as GiphySearchResultDto).giphyId }, lijst),
                            contentType = GiphyResultsContentType(GiphyResultsNoKey, lijst),
                        ) { i -> GiphyResultItem(lijst, i, ::kies) }
                    }
                }
            }
        }
    }
}

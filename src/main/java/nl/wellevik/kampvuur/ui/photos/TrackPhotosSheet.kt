/*
 * Shows a track's photos in a ModalBottomSheet and, above it, a MediaKijker for the tapped photo.
 * The UI state comes from the view model's StateFlow. Three remembered states — the index of the
 * opened photo, a picked Uri and a caption — are created here and handed to
 * TrackPhotosSheetContent, which reads and changes them. The photo picker writes its result into
 * the Uri state. Error events from the view model appear as short toasts. The viewer is shown
 * whenever the index is non-null, and closing it clears only that index, so the sheet stays open.
 */
package nl.wellevik.kampvuur.ui.photos

import android.net.Uri
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import nl.wellevik.kampvuur.data.util.absoluteUrl
import nl.wellevik.kampvuur.data.util.formatShortDate
import nl.wellevik.kampvuur.ui.common.media.MediaBron
import nl.wellevik.kampvuur.ui.common.media.MediaKijker
import nl.wellevik.kampvuur.ui.common.media.MediaKijkerItem
import nl.wellevik.kampvuur.ui.common.media.MediaSoort
import okhttp3.OkHttpClient

/**
 * Vel met de herinneringen (foto's) bij een track: [TrackPhotosSheetContent] met de foto-kiezer,
 * en de [MediaKijker] voor de foto waarop getikt is.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun TrackPhotosSheet(
    viewModel: TrackPhotosViewModel,
    selfId: Int,
    okHttp: OkHttpClient,
    onDismiss: () -> Unit,
) {
    val uiState by viewModel.uiState.collectAsState()
    val context = LocalContext.current
    val geopendVanaf = remember { mutableStateOf<Int?>(null) }
    val pendingUri = remember { mutableStateOf<Uri?>(null) }
    val caption = remember { mutableStateOf("") }
    // A cancelled pick returns null and leaves pendingUri as it was, so an earlier choice is not
    // wiped.
    val pickerLauncher = rememberLauncherForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
        if (uri != null) pendingUri.value = uri
    }
    // Keyed on the view model: the collection starts once, restarts only for a different view
    // model, and stops when the sheet leaves composition.
    LaunchedEffect(viewModel) {
        viewModel.events.collect { event ->
            when (event) {
                is TrackPhotosEvent.Error -> Toast.makeText(context, event.message, Toast.LENGTH_SHORT).show()
            }
        }
    }
    ModalBottomSheet(onDismissRequest = onDismiss) {
        TrackPhotosSheetContent(viewModel, pickerLauncher, uiState, selfId, geopendVanaf, pendingUri, caption)
    }
    // The index points into uiState.photos, and the viewer items are mapped from that list in the
    // same order, so startIndex opens the tapped photo.
    geopendVanaf.value?.let { start ->
        val items = uiState.photos.map {
            MediaKijkerItem(
                bron = MediaBron.Web(absoluteUrl(it.photoUrl)),
                soort = MediaSoort.AFBEELDING,
                titel = it.caption,
                ondertitel = "${it.uploadedByName} · ${formatShortDate(it.createdAt)}",
            )
        }
        MediaKijker(items, okHttp, onDismiss = { geopendVanaf.value = null }, startIndex = start)
    }
}

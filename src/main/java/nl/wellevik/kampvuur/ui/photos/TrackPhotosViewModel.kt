/*
 * Holds the photo list of one track and runs loading, uploading and deleting through the
 * repository, each in its own coroutine on viewModelScope. Each step replaces the single state
 * flow with a copy of its current value. Upload and delete failures go out as one-off events on a
 * channel, while load failures stay in the state. Construction starts the first load.
 */
package nl.wellevik.kampvuur.ui.photos

import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch
import nl.wellevik.kampvuur.data.photos.TrackPhotosRepository
import nl.wellevik.kampvuur.data.util.ApiResult

class TrackPhotosViewModel(
    private val repository: TrackPhotosRepository,
    private val trackId: Int,
) : ViewModel() {

    private val _uiState = MutableStateFlow(TrackPhotosUiState())
    val uiState: StateFlow<TrackPhotosUiState> = _uiState.asStateFlow()

    /**
     * The buffer keeps error events queued while nothing collects, up to its capacity;
     * receiveAsFlow hands each event to only one collector.
     */
    private val _events = Channel<TrackPhotosEvent>(Channel.BUFFERED)
    val events: Flow<TrackPhotosEvent> = _events.receiveAsFlow()

    init {
        load()
    }

    fun load() {
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isLoading = true)
            // Success clears any earlier error, while failure only sets the error and keeps the
            // photos already shown.
            when (val r = repository.getPhotos(trackId)) {
                is ApiResult.Success ->
                    _uiState.value = _uiState.value.copy(isLoading = false, photos = r.value, error = null)
                is ApiResult.Failure ->
                    _uiState.value = _uiState.value.copy(isLoading = false, error = r.detail ?: "Kon foto's niet laden")
            }
        }
    }

    fun onUpload(uri: Uri, caption: String?) {
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isUploading = true, uploadProgress = 0f)
            // The trailing lambda writes each progress value into the state as the upload runs;
            // both outcomes later reset it to null.
            when (val r = repository.upload(trackId, uri, caption) {
                _uiState.value = _uiState.value.copy(uploadProgress = it)
            }) {
                is ApiResult.Success -> {
                    // The list is read after the upload finishes, so the new photo is appended to
                    // whatever is loaded by then.
                    val updated = _uiState.value.photos + r.value
                    _uiState.value = _uiState.value.copy(isUploading = false, uploadProgress = null, photos = updated)
                }
                is ApiResult.Failure -> {
                    _uiState.value = _uiState.value.copy(isUploading = false, uploadProgress = null)
                    _events.trySend(TrackPhotosEvent.Error(r.detail ?: "Kon foto niet uploaden"))
                }
            }
        }
    }

    fun onDelete(photoId: Int) {
        viewModelScope.launch {
            when (repository.delete(trackId, photoId)) {
                is ApiResult.Success -> {
                    // The photo is dropped locally without reloading; on failure the list stays
                    // unchanged.
                    val updated = _uiState.value.photos.filter { it.id != photoId }
                    _uiState.value = _uiState.value.copy(photos = updated)
                }
                is ApiResult.Failure ->
                    _events.trySend(TrackPhotosEvent.Error("Kon foto niet verwijderen"))
            }
        }
    }
}

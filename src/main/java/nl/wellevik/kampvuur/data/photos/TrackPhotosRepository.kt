/*
 * Wraps a track's photo endpoints in ApiResult through apiCall: it lists photos, uploads one as
 * multipart with optional progress reporting, and deletes one by id. Upload reads the picked uri
 * through the injected ContentResolver.
 */
package nl.wellevik.kampvuur.data.photos

import android.content.ContentResolver
import android.net.Uri

import nl.wellevik.kampvuur.data.util.ApiResult
import nl.wellevik.kampvuur.data.util.apiCall
import nl.wellevik.kampvuur.network.RetrofitApi
import nl.wellevik.kampvuur.network.dto.OkResponse
import nl.wellevik.kampvuur.network.dto.TrackPhotoDto
import nl.wellevik.kampvuur.network.upload.trackedUriPart

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Foto's bij een route: ophalen, uploaden (multipart, met voortgang) en verwijderen.
 */
class TrackPhotosRepository(
    private val api: RetrofitApi,
    private val contentResolver: ContentResolver,
) {
    suspend fun getPhotos(trackId: Int): ApiResult<List<TrackPhotoDto>> =
        apiCall { api.getTrackPhotos(trackId) }

    /**
     * @param onProgress voortgang tijdens uploaden. Het MIME-type van de gekozen uri bepaalt
     *   het uploadformaat (standaard image/jpeg); een lege caption wordt niet meegestuurd.
     */
    suspend fun upload(
        trackId: Int,
        uri: Uri,
        caption: String?,
        onProgress: ((Float) -> Unit)? = null,
    ): ApiResult<TrackPhotoDto> = apiCall {
        // When the resolver reports no type, the upload falls back to image/jpeg;
        // toMediaTypeOrNull gives null for an unparsable type string.
        val mime = contentResolver.getType(uri) ?: "image/jpeg"
        // The part is always named "file" with the fixed filename "photo", whatever the uri is
        // called; onProgress is passed through unchanged.
        val file = trackedUriPart(
            partName = "file",
            filename = "photo",
            contentResolver = contentResolver,
            uri = uri,
            mediaType = mime.toMediaTypeOrNull(),
            onProgress = onProgress,
        )
        // A null or blank caption, such as "  ", becomes null, so no caption part is sent.
        api.uploadTrackPhoto(
            trackId = trackId,
            file = file,
            caption = caption?.takeIf { it.isNotBlank() }?.toRequestBody("text/plain".toMediaTypeOrNull()),
        )
    }

    suspend fun delete(trackId: Int, photoId: Int): ApiResult<OkResponse> =
        apiCall { api.deleteTrackPhoto(trackId, photoId) }
}

/*
 * Wraps the track endpoints of RetrofitApi in apiCall, so every method returns an ApiResult and a
 * Failure reaches the caller unchanged. Most methods hand back the decoded value as it is.
 * addTrackByUrl and deleteTrack turn the raw response into result types that tell an immediate
 * change from work the server queued. uploadTrack builds its multipart parts inside the apiCall
 * block before sending. The class keeps no state beyond the api reference, so its calls need no
 * particular order.
 */
package nl.wellevik.kampvuur.data.track

import java.io.File

import nl.wellevik.kampvuur.data.util.ApiResult
import nl.wellevik.kampvuur.data.util.apiCall
import nl.wellevik.kampvuur.network.RetrofitApi
import nl.wellevik.kampvuur.network.dto.AddTagRequest
import nl.wellevik.kampvuur.network.dto.AddTrackRequest
import nl.wellevik.kampvuur.network.dto.OkResponse
import nl.wellevik.kampvuur.network.dto.PendingTrackDto
import nl.wellevik.kampvuur.network.dto.TagsDto
import nl.wellevik.kampvuur.network.dto.TrackDto
import nl.wellevik.kampvuur.network.dto.TrackNameRequest

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * All track-related API calls. A thin layer over [RetrofitApi]: every call is
 * wrapped once with [apiCall].
 */
class TrackRepository(private val api: RetrofitApi) {

    suspend fun getTracks(): ApiResult<List<TrackDto>> = apiCall { api.getTracks() }

    /**
     * Adds a YouTube track. Returns [AddTrackResult.Added] when fetched instantly,
     * or [AddTrackResult.Queued] when it was queued server-side. Server message
     * text passes through untranslated.
     */
    suspend fun addTrackByUrl(youtubeUrl: String, isLanFragment: Boolean = false): ApiResult<AddTrackResult> =
        when (val result = apiCall { api.addTrack(AddTrackRequest(youtubeUrl = youtubeUrl, isLanFragment = isLanFragment)) }) {
            is ApiResult.Success -> {
                val resp = result.value
                // A non-null track means the server fetched it at once; null sends the result down
                // the Queued branch.
                val instant = resp.toTrackDtoOrNull()
                ApiResult.Success(
                    if (instant != null) {
                        AddTrackResult.Added(instant)
                    } else {
                        // A missing server message becomes an empty string, so Queued always
                        // carries non-null text.
                        AddTrackResult.Queued(resp.message ?: "")
                    }
                )
            }
            is ApiResult.Failure -> result
        }

    /** Deletes a track. The server reports [OkResponse.queued] when the delete
     *  was queued rather than applied. */
    suspend fun deleteTrack(id: Int): ApiResult<DeleteTrackResult> =
        when (val result = apiCall { api.deleteTrack(id) }) {
            is ApiResult.Success -> {
                val resp = result.value
                // Only an explicit queued == true gives Queued; false and null both count as
                // Deleted.
                ApiResult.Success(
                    if (resp.queued == true) DeleteTrackResult.Queued(resp.message ?: "") else DeleteTrackResult.Deleted
                )
            }
            is ApiResult.Failure -> result
        }

    /** Toggles a reaction; the fresh track is returned. */
    suspend fun toggleReaction(id: Int, emoji: String): ApiResult<TrackDto> =
        apiCall { api.toggleReaction(id, emoji) }

    suspend fun vote(id: Int): ApiResult<TrackDto> =
        apiCall { api.vote(id) }

    suspend fun unvote(id: Int): ApiResult<TrackDto> =
        apiCall { api.unvote(id) }

    suspend fun getAllTags(): ApiResult<TagsDto> = apiCall { api.getAllTags() }

    suspend fun addTag(id: Int, tag: String): ApiResult<TrackDto> =
        apiCall { api.addTag(id, AddTagRequest(tag = tag)) }

    suspend fun removeTag(id: Int, tag: String): ApiResult<TrackDto> =
        apiCall { api.removeTag(id, tag) }

    /**
     * All three name fields default to null and go into TrackNameRequest exactly as passed.
     */
    suspend fun renameTrack(
        id: Int,
        title: String? = null,
        artist: String? = null,
        resetToRaw: Boolean? = null,
    ): ApiResult<TrackDto> =
        apiCall { api.renameTrack(id, TrackNameRequest(title = title, artist = artist, resetToRaw = resetToRaw)) }

    suspend fun getPending(): ApiResult<List<PendingTrackDto>> = apiCall { api.getPendingTracks() }

    /**
     * Unlike deleteTrack, the raw OkResponse is returned, so reading queued or message is left to
     * the caller.
     */
    suspend fun cancelPending(pendingId: Int): ApiResult<OkResponse> =
        apiCall { api.cancelPendingTrack(pendingId) }

    // Upload an audio file (multipart) with a plain-text title and optional artist
    suspend fun uploadTrack(
        title: String,
        artistName: String?,
        file: File,
        mimeType: String,
    ): ApiResult<TrackDto> = apiCall {
        // The part uses the form field "file" and the file's own name; its body is read from the
        // file with the given mime type, and a type that fails to parse leaves the media type
        // null.
        val filePart = MultipartBody.Part.createFormData(
            "file",
            file.name,
            file.asRequestBody(mimeType.toMediaTypeOrNull()),
        )
        // Both text parts use text/plain; a null artistName gives a null part, which is passed on
        // to api.uploadTrack as null.
        val titlePart = title.toRequestBody("text/plain".toMediaTypeOrNull())
        val artistPart = artistName?.toRequestBody("text/plain".toMediaTypeOrNull())
        api.uploadTrack(title = titlePart, artistName = artistPart, file = filePart)
    }
}

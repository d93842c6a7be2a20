/*
 * Exposes the playlist endpoints of RetrofitApi as suspend functions. Each one runs a single api
 * call inside apiCall, so callers get an ApiResult rather than the raw reply. The repository keeps
 * no state of its own, and every playlist id comes from the caller.
 */
package nl.wellevik.kampvuur.data.playlists

import nl.wellevik.kampvuur.data.util.ApiResult
import nl.wellevik.kampvuur.data.util.apiCall
import nl.wellevik.kampvuur.network.RetrofitApi
import nl.wellevik.kampvuur.network.dto.AddTrackToPlaylistRequest
import nl.wellevik.kampvuur.network.dto.CreatePlaylistRequest
import nl.wellevik.kampvuur.network.dto.OkResponse
import nl.wellevik.kampvuur.network.dto.PlaylistDto
import nl.wellevik.kampvuur.network.dto.TrackDto

class PlaylistsRepository(private val api: RetrofitApi) {

    suspend fun getPlaylists(): ApiResult<List<PlaylistDto>> =
        apiCall { api.getPlaylists() }

    suspend fun create(name: String): ApiResult<PlaylistDto> =
        apiCall { api.createPlaylist(CreatePlaylistRequest(name)) }

    suspend fun delete(id: Int): ApiResult<OkResponse> =
        apiCall { api.deletePlaylist(id) }

    suspend fun getTracks(id: Int): ApiResult<List<TrackDto>> =
        apiCall { api.getPlaylistTracks(id) }

    /**
     * Adding and removing a track both answer with a List<TrackDto> rather than an
     * acknowledgement, so callers get a track list back from either change.
     */
    suspend fun addTrack(id: Int, trackId: Int): ApiResult<List<TrackDto>> =
        apiCall { api.addTrackToPlaylist(id, AddTrackToPlaylistRequest(trackId)) }

    suspend fun removeTrack(id: Int, trackId: Int): ApiResult<List<TrackDto>> =
        apiCall { api.removeTrackFromPlaylist(id, trackId) }
}

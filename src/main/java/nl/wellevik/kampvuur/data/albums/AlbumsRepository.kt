/*
 * Passes each album, membership and album-photo operation to one RetrofitApi method and wraps it
 * in apiCall, so every method returns an ApiResult. Albums are addressed by an integer album id,
 * and photos and members also by their own id. Most methods only forward their arguments.
 * uploadFoto and zetBijschrift first turn their inputs into request parts or a patch body. The
 * repository keeps no state of its own beyond the api and contentResolver it is given.
 */
package nl.wellevik.kampvuur.data.albums

import android.content.ContentResolver
import android.net.Uri

import nl.wellevik.kampvuur.data.util.ApiResult
import nl.wellevik.kampvuur.data.util.apiCall
import nl.wellevik.kampvuur.network.RetrofitApi
import nl.wellevik.kampvuur.network.dto.AlbumFotoOut
import nl.wellevik.kampvuur.network.dto.AlbumFotoPatchIn
import nl.wellevik.kampvuur.network.dto.AlbumIn
import nl.wellevik.kampvuur.network.dto.AlbumLidOut
import nl.wellevik.kampvuur.network.dto.AlbumLidToevoegenIn
import nl.wellevik.kampvuur.network.dto.AlbumLidmaatschapIn
import nl.wellevik.kampvuur.network.dto.AlbumLidmaatschapOut
import nl.wellevik.kampvuur.network.dto.AlbumOut
import nl.wellevik.kampvuur.network.dto.AlbumPatchIn
import nl.wellevik.kampvuur.network.dto.OkResponse
import nl.wellevik.kampvuur.network.upload.trackedUriPart
import nl.wellevik.kampvuur.network.upload.uriDisplayName

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * CRUD voor albums + ledenbeheer + foto's in albums (upload, bijschrift, verwijderen).
 */
class AlbumsRepository(
    private val api: RetrofitApi,
    private val contentResolver: ContentResolver,
) {

    suspend fun getAlbums(): ApiResult<List<AlbumOut>> = apiCall { api.getAlbums() }

    suspend fun getAlbum(albumId: Int): ApiResult<AlbumOut> = apiCall { api.getAlbum(albumId) }

    suspend fun createAlbum(body: AlbumIn): ApiResult<AlbumOut> =
        apiCall { api.createAlbum(body) }

    suspend fun patchAlbum(albumId: Int, body: AlbumPatchIn): ApiResult<AlbumOut> =
        apiCall { api.patchAlbum(albumId, body) }

    suspend fun deleteAlbum(albumId: Int): ApiResult<OkResponse> =
        apiCall { api.deleteAlbum(albumId) }

    // --- Ledenbeheer ---

    suspend fun getLeden(albumId: Int): ApiResult<List<AlbumLidOut>> =
        apiCall { api.getAlbumLeden(albumId) }

    /**
     * Unlike voegLidToe and verwijderLid, no member id is sent here; the body carries only the lid
     * flag.
     */
    suspend fun zetLidmaatschap(albumId: Int, lid: Boolean): ApiResult<AlbumLidmaatschapOut> =
        apiCall { api.zetAlbumLidmaatschap(albumId, AlbumLidmaatschapIn(lid)) }

    /** Een lid (per member-id) toevoegen. */
    suspend fun voegLidToe(albumId: Int, memberId: Int): ApiResult<AlbumLidmaatschapOut> =
        apiCall { api.voegAlbumLidToe(albumId, AlbumLidToevoegenIn(memberId)) }

    /**
     * The member id goes to the api as a separate argument, with no request body object, unlike
     * voegLidToe.
     */
    suspend fun verwijderLid(albumId: Int, memberId: Int): ApiResult<AlbumLidmaatschapOut> =
        apiCall { api.verwijderAlbumLid(albumId, memberId) }

    suspend fun getFotos(albumId: Int): ApiResult<List<AlbumFotoOut>> =
        apiCall { api.getAlbumFotos(albumId) }

    /**
     * Upload een nieuwe foto in album [albumId]. MIME wordt uit de [uri] gehaald met een
     * terugval naar `application/octet-stream`.
     */
    suspend fun uploadFoto(
        albumId: Int,
        uri: Uri,
        bijschrift: String? = null,
        deelLocatie: Boolean? = null,
        onProgress: ((Float) -> Unit)? = null,
    ): ApiResult<AlbumFotoOut> = apiCall {
        // getType can return null when the content provider reports no type, which is why the
        // fallback on the next line is needed.
        val reportedMime = contentResolver.getType(uri)
        val mimeType = reportedMime ?: "application/octet-stream"

        // The same mimeType is used to derive the display name and the part's media type, and
        // onProgress is handed through unchanged, so a null callback stays null.
        val filePart = trackedUriPart(
            "file",
            uriDisplayName(contentResolver, uri, mimeType),
            contentResolver,
            uri,
            mimeType.toMediaTypeOrNull(),
            onProgress,
        )
        // Both optional text parts share this text/plain type.
        val textType = "text/plain".toMediaTypeOrNull()

        // Lege bijschriften en een ontbrekende locatiekeuze worden niet als part meegestuurd.
        val cleanBijschrift = bijschrift?.takeUnless { it.isBlank() }?.toRequestBody(textType)
        // A non-null flag becomes the text "true" or "false"; a null flag leaves the part out, so
        // the choice is not sent at all.
        val cleanLocatie = deelLocatie?.toString()?.toRequestBody(textType)

        // Null parts are passed to the api as null, not as empty strings.
        api.uploadAlbumFoto(albumId, filePart, cleanBijschrift, cleanLocatie)
    }

    /** Zet (of wis) het bijschrift van een foto. */
    suspend fun zetBijschrift(
        albumId: Int,
        fotoId: Int,
        bijschrift: String?,
    ): ApiResult<AlbumFotoOut> = apiCall {
        // Lege of blanco string → null.
        val waarde = bijschrift?.takeUnless { it.isBlank() }
        // For example, "   " becomes null here and is sent as AlbumFotoPatchIn(null), the same as
        // passing no caption.
        api.patchAlbumFoto(albumId, fotoId, AlbumFotoPatchIn(waarde))
    }

    /**
     * Deleting returns only an OkResponse, not the removed photo, so callers must drop it from any
     * list themselves.
     */
    suspend fun verwijderFoto(albumId: Int, fotoId: Int): ApiResult<OkResponse> =
        apiCall { api.deleteAlbumFoto(albumId, fotoId) }
}

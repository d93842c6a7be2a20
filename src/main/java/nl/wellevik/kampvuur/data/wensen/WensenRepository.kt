/*
 * Wraps the wish endpoints of the Retrofit API for suspending callers. Most methods hand their
 * arguments to one API call inside apiCall and return its ApiResult. Voting and status changes
 * catch HttpException, IOException and SerializationException themselves. A 409 whose body decodes
 * into a structured envelope becomes a dedicated result case, and any other error becomes a
 * Failure carrying the backend detail and HTTP code. Attachment upload reads the MIME type and
 * display name through the ContentResolver before building a progress-reporting multipart part.
 * Apart from the two injected dependencies no state is kept, so the methods can be called in any
 * order.
 */
package nl.wellevik.kampvuur.data.wensen

import android.content.ContentResolver
import android.net.Uri
import android.provider.OpenableColumns
import android.webkit.MimeTypeMap
import java.io.IOException
import kotlinx.serialization.SerializationException
import nl.wellevik.kampvuur.data.util.ApiResult
import nl.wellevik.kampvuur.data.util.apiCall
import nl.wellevik.kampvuur.network.ApiConfig
import nl.wellevik.kampvuur.network.RetrofitApi
import nl.wellevik.kampvuur.network.dto.ErrorDto
import nl.wellevik.kampvuur.network.dto.WensBezoekResponse
import nl.wellevik.kampvuur.network.dto.WensCreateRequest
import nl.wellevik.kampvuur.network.dto.WensDetailOut
import nl.wellevik.kampvuur.network.dto.WensHeropenRequest
import nl.wellevik.kampvuur.network.dto.WensKeuzesOut
import nl.wellevik.kampvuur.network.dto.WensNieuwsOut
import nl.wellevik.kampvuur.network.dto.WensOut
import nl.wellevik.kampvuur.network.dto.WensOverzichtOut
import nl.wellevik.kampvuur.network.dto.WensPatchRequest
import nl.wellevik.kampvuur.network.dto.WensReactieRequest
import nl.wellevik.kampvuur.network.dto.WensStatusRequest
import nl.wellevik.kampvuur.network.dto.WensStemFoutEnvelopeDto
import nl.wellevik.kampvuur.network.dto.WensStemRequest
import nl.wellevik.kampvuur.network.dto.WensVolgordeRequest
import nl.wellevik.kampvuur.network.dto.WensWipVolFoutEnvelopeDto
import nl.wellevik.kampvuur.network.upload.trackedUriPart
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import retrofit2.HttpException

/**
 * Dunne pass-through voor de wensen-endpoints;
 * foutafhandeling via [apiCall]. De overige endpoints geven een [ApiResult];
 * stem en statuswissel geven een [WensStemResult]/[WensStatusResult] — met de
 * gestructureerde 409-body indien de body die bevat.
 */
class WensenRepository(private val api: RetrofitApi, private val contentResolver: ContentResolver) {

    suspend fun getKeuzes(): ApiResult<WensKeuzesOut> = apiCall { api.getWensenKeuzes() }

    suspend fun getOverzicht(): ApiResult<WensOverzichtOut> = apiCall { api.getWensenOverzicht() }

    /**
     * Every filter defaults to null and is passed to the API unchanged; no filtering or validation
     * of the values happens here.
     */
    suspend fun getWensen(
        soort: String? = null,
        status: String? = null,
        onderdeel: String? = null,
        q: String? = null,
        sortering: String? = null,
        archief: Boolean? = null,
    ): ApiResult<List<WensOut>> = apiCall {
        api.getWensen(
            soort = soort,
            status = status,
            onderdeel = onderdeel,
            q = q,
            sortering = sortering,
            archief = archief,
        )
    }

    suspend fun create(body: WensCreateRequest): ApiResult<WensDetailOut> = apiCall {
        api.createWens(body)
    }

    suspend fun getWens(id: Int): ApiResult<WensDetailOut> = apiCall { api.getWens(id) }

    suspend fun patch(id: Int, body: WensPatchRequest): ApiResult<WensDetailOut> = apiCall {
        api.patchWens(id, body)
    }

    suspend fun delete(id: Int): ApiResult<Unit> = apiCall { api.deleteWens(id) }

    /**
     * Stem/upgrade op een wens. De 409-body (`WensStemFoutDto`) wordt als
     * [WensStemResult.TegoedOp] doorgegeven. [ruilInWensId] reist mee in het verzoek.
     */
    suspend fun stem(id: Int, niveau: Int, ruilInWensId: Int? = null): WensStemResult {
        // Success wraps the server response directly; every exception path below is turned into a
        // result value instead of being rethrown.
        return try {
            WensStemResult.Success(api.stemOpWens(id, WensStemRequest(niveau = niveau, ruilInWensId = ruilInWensId)))
        } catch (e: HttpException) {
            // The error body is read once into raw, because OkHttp's ResponseBody.string()
            // consumes the stream; both decode attempts below reuse this string.
            val raw = e.response()?.errorBody()?.string()
            // For example, a 409 whose body matches the envelope with a non-null detail becomes
            // TegoedOp. A 409 with a plain error body fails this decode, runCatching yields null,
            // and the code falls through to Failure with code 409.
            val tegoedOp = if (e.code() == 409 && raw != null) {
                runCatching { ApiConfig.json.decodeFromString<WensStemFoutEnvelopeDto>(raw).detail }.getOrNull()
            } else {
                null
            }
            if (tegoedOp != null) {
                WensStemResult.TegoedOp(tegoedOp)
            } else {
                // Andere HTTP-fout: alleen de backend-`detail` doorgeven; is die er
                // niet, dan null.
                val detail = raw?.let {
                    runCatching { ApiConfig.json.decodeFromString<ErrorDto>(it).detail }.getOrNull()
                }
                // A 404 whose body does not parse as ErrorDto yields Failure(null, 404), so
                // callers still get the status code.
                WensStemResult.Failure(detail, e.code())
            }
        } catch (e: IOException) {
            // Network errors carry no HTTP status, so the code is null and only the exception
            // message is passed on.
            WensStemResult.Failure(e.message, null)
        } catch (e: SerializationException) {
            // The error-body decodes above are wrapped in runCatching, so a SerializationException
            // caught here comes from the API call itself.
            WensStemResult.Failure(e.message, null)
        }
    }

    suspend fun verwijderStem(id: Int): ApiResult<WensDetailOut> = apiCall { api.verwijderWensStem(id) }

    suspend fun volgen(id: Int, aan: Boolean): ApiResult<WensDetailOut> = apiCall {
        // A single entry point toggles following. aan = true calls the follow endpoint and false
        // calls the unfollow endpoint; both return the updated detail.
        if (aan) api.volgWens(id) else api.ontvolgWens(id)
    }

    suspend fun ookLastVan(id: Int, aan: Boolean): ApiResult<WensDetailOut> = apiCall {
        if (aan) api.markeerOokLastVan(id) else api.verwijderOokLastVan(id)
    }

    suspend fun plaatsReactie(id: Int, tekst: String): ApiResult<WensDetailOut> = apiCall {
        api.plaatsWensReactie(id, WensReactieRequest(tekst = tekst))
    }

    suspend fun verwijderReactie(id: Int, reactieId: Int): ApiResult<WensDetailOut> = apiCall {
        api.verwijderWensReactie(id, reactieId)
    }

    /**
     * Statuswissel. De 409 wip_vol-body wordt als
     * [WensStatusResult.WipVol] doorgegeven.
     * [duplicateOfId] reist mee in het verzoek.
     */
    suspend fun zetStatus(
        id: Int,
        status: String,
        afwijzingReden: String? = null,
        release: String? = null,
        duplicateOfId: Int? = null,
        forceer: Boolean = false,
    ): WensStatusResult {
        // Mirrors stem. Only a 409 whose body decodes into the wip_vol envelope becomes WipVol;
        // forceer is false unless the caller sets it.
        return try {
            // The request is built positionally, so the argument order must stay in line with the
            // WensStatusRequest constructor parameters.
            WensStatusResult.Success(
                api.zetWensStatus(
                    id,
                    WensStatusRequest(status, afwijzingReden, release, duplicateOfId, forceer),
                ),
            )
        } catch (e: HttpException) {
            val raw = e.response()?.errorBody()?.string()
            // The same single-read rule applies: raw feeds both the envelope decode and the
            // ErrorDto fallback.
            val voll = if (e.code() == 409 && raw != null) {
                runCatching { ApiConfig.json.decodeFromString<WensWipVolFoutEnvelopeDto>(raw).detail }.getOrNull()
            } else {
                null
            }
            if (voll != null) {
                WensStatusResult.WipVol(voll)
            } else {
                val detail = raw?.let {
                    runCatching { ApiConfig.json.decodeFromString<ErrorDto>(it).detail }.getOrNull()
                }
                WensStatusResult.Failure(detail, e.code())
            }
        } catch (e: IOException) {
            WensStatusResult.Failure(e.message, null)
        } catch (e: SerializationException) {
            WensStatusResult.Failure(e.message, null)
        }
    }

    suspend fun heropen(id: Int, toelichting: String): ApiResult<WensDetailOut> = apiCall {
        api.heropenWens(id, WensHeropenRequest(toelichting))
    }

    suspend fun draaiTerug(id: Int): ApiResult<WensDetailOut> = apiCall { api.draaiWensTerug(id) }

    /**
     * The ids are sent as-is in one request, and the returned list is whatever the server sends
     * back.
     */
    suspend fun zetVolgorde(ids: List<Int>): ApiResult<List<WensOut>> = apiCall {
        api.zetWensenVolgorde(WensVolgordeRequest(ids))
    }

    /**
     * regelsMax is passed to the API unchanged, including null.
     */
    suspend fun getNieuws(regelsMax: Int? = null): ApiResult<WensNieuwsOut> = apiCall {
        api.getWensenNieuws(regelsMax)
    }

    suspend fun meldBezoek(): ApiResult<WensBezoekResponse> = apiCall { api.meldWensenBezoek() }

    suspend fun getChangelog(): ApiResult<List<WensOut>> = apiCall { api.getWensenChangelog() }

    suspend fun uploadBijlage(
        wensId: Int,
        uri: Uri,
        onProgress: ((Float) -> Unit)? = null,
    ): ApiResult<WensDetailOut> = apiCall {
        // If the resolver reports no type, the upload falls back to application/octet-stream.
        // toMediaTypeOrNull gives null rather than throwing when a type string cannot be parsed.
        val mime = contentResolver.getType(uri) ?: "application/octet-stream"
        // The part uses the form field "bestand" and passes onProgress on unchanged, which may be
        // null.
        val part = trackedUriPart(
            "bestand",
            resolveFileName(uri, mime),
            contentResolver,
            uri,
            mime.toMediaTypeOrNull(),
            onProgress,
        )
        api.uploadWensBijlage(wensId, part)
    }

    // Weergavenaam van de bron als die een extensie heeft, anders "bijlage.<ext>" op basis van het MIME-type.
    private fun resolveFileName(uri: Uri, mimeType: String): String {
        // query may return null, and then the MIME-based fallback is used directly; use closes the
        // cursor even on the early return.
        contentResolver.query(uri, null, null, null, null)?.use { cursor ->
            val col = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
            // getColumnIndex returns -1 when the column is absent, and moveToFirst is false for an
            // empty cursor; both cases skip to the fallback.
            if (col >= 0 && cursor.moveToFirst()) {
                val name = cursor.getString(col)
                // A display name without a dot, such as "scan", is not used, so the server still
                // receives a file name with an extension.
                if (name != null && name.contains('.')) return name
            }
        }
        // For example, "image/png" maps to "png" and gives "bijlage.png"; a type the map does not
        // know gives "bijlage.bin".
        val ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType) ?: "bin"
        return "bijlage.$ext"
    }

    /**
     * Like the other detail endpoints, this returns the updated wish detail rather than Unit.
     */
    suspend fun verwijderBijlage(wensId: Int, bijlageId: Int): ApiResult<WensDetailOut> = apiCall {
        api.deleteWensBijlage(wensId, bijlageId)
    }
}

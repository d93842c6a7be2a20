/*
 * Exposes the server's statistics, history and failed-download endpoints, running every request
 * through apiCall so callers receive an ApiResult. The read methods only forward their arguments
 * to RetrofitApi. archiveUpload first reads a local content Uri through the ContentResolver, then
 * sends its bytes as a multipart part for the given track.
 */
package nl.wellevik.kampvuur.data.stats

import android.content.ContentResolver
import android.net.Uri
import java.io.IOException
import nl.wellevik.kampvuur.data.util.ApiResult
import nl.wellevik.kampvuur.data.util.apiCall
import nl.wellevik.kampvuur.network.RetrofitApi
import nl.wellevik.kampvuur.network.dto.FailedDownloadDto
import nl.wellevik.kampvuur.network.dto.MonthlyStatsDto
import nl.wellevik.kampvuur.network.dto.OnThisDayEntryDto
import nl.wellevik.kampvuur.network.dto.StatsDto
import nl.wellevik.kampvuur.network.dto.TrackDto
import nl.wellevik.kampvuur.network.dto.TrackHistoryEntryDto
import nl.wellevik.kampvuur.network.dto.YearlyStatsDto
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody

class StatsRepository(
    private val api: RetrofitApi,
    private val contentResolver: ContentResolver,
) {
    suspend fun getStats(): ApiResult<StatsDto> = apiCall { api.getStats() }

    /**
     * Null year or month is forwarded unchanged to the API call.
     */
    suspend fun getMonthly(year: Int? = null, month: Int? = null): ApiResult<MonthlyStatsDto> =
        apiCall { api.getMonthlyStats(year, month) }

    suspend fun getYearly(year: Int? = null): ApiResult<YearlyStatsDto> =
        apiCall { api.getYearlyStats(year) }

    suspend fun getOnThisDay(): ApiResult<List<OnThisDayEntryDto>> =
        apiCall { api.getOnThisDay() }

    suspend fun getHistory(): ApiResult<List<TrackHistoryEntryDto>> =
        apiCall { api.getHistory() }

    suspend fun getFailedDownloads(): ApiResult<List<FailedDownloadDto>> =
        apiCall { api.getFailedDownloads() }

    suspend fun archiveUpload(trackId: Int, uri: Uri): ApiResult<TrackDto> = apiCall {
        // An unknown type falls back to audio/mpeg.
        val mimeType = contentResolver.getType(uri) ?: "audio/mpeg"
        // The whole file is loaded into memory; a null stream throws inside the apiCall block.
        val bytes = contentResolver.openInputStream(uri)?.use { it.readBytes() }
            ?: throw IOException("Kon bestand niet lezen")
        val requestBody = bytes.toRequestBody(mimeType.toMediaTypeOrNull())
        // The form field is "file" and the filename is always "audio", whatever the source is
        // called.
        val part = MultipartBody.Part.createFormData("file", "audio", requestBody)
        api.archiveUploadTrack(trackId, part)
    }
}

package nl.wellevik.kampvuur.data.download

import android.content.Context
import android.content.Intent
import java.io.File
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext
import nl.wellevik.kampvuur.data.util.ApiResult
import nl.wellevik.kampvuur.data.util.absoluteUrl
import nl.wellevik.kampvuur.network.dto.AttachmentDto
import okhttp3.OkHttpClient
import okhttp3.Request
import kotlin.text.Regex

/**
 * Download bijlagen één keer naar de cache en hergebruik ze.
 * [openIntent] en [shareIntent] leveren intents om een gedownload bestand te openen of te delen.
 */
class AttachmentDownloadRepository(
    private val context: Context,
    private val okHttpClient: OkHttpClient,
) {
    private val cacheDir = File(context.cacheDir, "attachments").apply { mkdirs() }

    suspend fun download(
        attachment: AttachmentDto,
        onProgress: (Float) -> Unit = {},
    ): ApiResult<File> = download(
        url = attachment.url,
        cacheName = cacheFileName(attachment),
        sizeBytes = attachment.sizeBytes,
        onProgress = onProgress,
    )

    /**
     * Downloadt [url] naar de cache onder [cacheName]. Een bestaand bestand met precies
     * [sizeBytes] bytes wordt hergebruikt; er wordt eerst naar een .tmp-bestand geschreven.
     */
    suspend fun download(
        url: String,
        cacheName: String,
        sizeBytes: Long,
        onProgress: (Float) -> Unit = {},
    ): ApiResult<File> = withContext(Dispatchers.IO) {
        val target = File(cacheDir, cacheName)
        // A size of 0 or less disables reuse, so such files are always downloaded again; a partial
        // file with the wrong length is overwritten.
        if (sizeBytes > 0 && target.length() == sizeBytes) {
            onProgress(1f)
            return@withContext ApiResult.Success(target)
        }
        // Writing to a separate .tmp file ensures an interrupted download never leaves a file that
        // could pass the size check as complete.
        val temp = File(cacheDir, target.name + ".tmp")
        try {
            val request = Request.Builder().url(absoluteUrl(url)).build()
            okHttpClient.newCall(request).execute().use { response ->
                if (!response.isSuccessful) {
                    // Returning here skips the rename, so an earlier cached file stays in place.
                    return@withContext ApiResult.Failure(
                        statusCode = response.code,
                        detail = null,
                        isNetworkError = false,
                    )
                }
                val body = response.body ?: throw IOException("Lege respons")
                val total = body.contentLength()
                temp.outputStream().use { output ->
                    body.byteStream().use { input ->
                        val buffer = ByteArray(DEFAULT_BUFFER_SIZE.coerceAtLeast(64 * 1024))
                        var copied = 0L
                        while (true) {
                            // Checks for cancellation before each read; the CancellationException
                            // is not an IOException and escapes the catch, so the .tmp file stays
                            // behind.
                            coroutineContext.ensureActive()
                            val read = input.read(buffer)
                            if (read == -1) break
                            output.write(buffer, 0, read)
                            copied += read
                            // With an unknown length (-1) no progress is reported until the
                            // download is finished.
                            if (total > 0) {
                                onProgress((copied.toFloat() / total).coerceIn(0f, 1f))
                            }
                        }
                    }
                }
            }
            // Removes the old file first because renameTo can fail when the target already exists.
            if (target.exists()) target.delete()
            if (!temp.renameTo(target)) throw IOException("Kon bestand niet afronden")
            ApiResult.Success(target)
        } catch (e: IOException) {
            // Removes the partial file so the next call starts again from scratch.
            temp.delete()
            ApiResult.Failure(
                statusCode = null,
                detail = e.message,
                isNetworkError = true,
            )
        }
    }

    /** Intent om [file] te openen, met het MIME-type afgeleid van [originalName]. */
    fun openIntent(file: File, originalName: String): Intent =
        viewFileIntent(context, file, mimeTypeForFileName(originalName))

    /** Intent om [file] te delen onder [originalName], met het daarvan afgeleide MIME-type. */
    fun shareIntent(file: File, originalName: String): Intent =
        shareFileIntent(context, file, mimeTypeForFileName(originalName), originalName)

    private fun cacheFileName(attachment: AttachmentDto): String =
        cacheFileName(attachment.id, attachment.originalName)

    /** Cachenaam voor een bijlage; tekens buiten [A-Za-z0-9._-] in de naam worden '_'. */
    fun cacheFileName(id: Int, originalName: String?, voorvoegsel: String = ""): String =
        "$voorvoegsel${id}_${(originalName ?: "bijlage").replace(Regex("[^A-Za-z0-9._-]"), "_")}"
}

/*
 * Uploads one attachment over the resumable chat-upload endpoints. upload measures the file,
 * derives a client file key and starts a session, then hands that session to runSession.
 * runSession PATCHes chunks from the server's offset onward and finalizes with a SHA-256 checksum.
 * Each session ends as a SessionOutcome, which upload turns into an ApiResult or answers by
 * starting a new session. Offset conflicts, dropped connections and full storage are retried
 * inside runSession with backoff, realigning on the server's Upload-Offset header (from the
 * response or from a HEAD in syncOffset); a computed checksum is passed back so later sessions can
 * skip rehashing.
 */
package nl.wellevik.kampvuur.data.upload

import nl.wellevik.kampvuur.network.ApiConfig
import nl.wellevik.kampvuur.network.dto.ErrorDto
import okhttp3.ResponseBody
import retrofit2.HttpException
import android.content.ContentResolver
import android.net.Uri
import java.io.IOException
import java.util.concurrent.CancellationException
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext
import nl.wellevik.kampvuur.data.util.ApiResult
import nl.wellevik.kampvuur.network.RetrofitApi
import nl.wellevik.kampvuur.network.dto.AttachmentDto
import nl.wellevik.kampvuur.network.dto.UploadFinalizeRequest
import nl.wellevik.kampvuur.network.dto.UploadStartRequest
import nl.wellevik.kampvuur.network.dto.UploadStartResponse
import nl.wellevik.kampvuur.network.upload.UriChunkBody
import nl.wellevik.kampvuur.network.upload.uriDisplayName
import nl.wellevik.kampvuur.network.upload.uriLength
import nl.wellevik.kampvuur.network.upload.uriPrefixSha256
import nl.wellevik.kampvuur.network.upload.uriSha256

// Minimale fractiestap (~0,2%) tussen twee doorgelaten meldingen binnen dezelfde fase.
private const val PROGRESS_EPSILON = 0.002f

// Header met de byte-offset waarop de server verder verwacht.
private const val UPLOAD_OFFSET_HEADER = "Upload-Offset"

/**
 * Doorlaat-[onProgress] die overbodige meldingen wegfiltert. Een melding gaat door bij een
 * fasewissel, een onbepaalde fractie (`null`), een fractie van 1,0 of hoger, of als de fractie
 * minstens [PROGRESS_EPSILON] is opgeschoven sinds de vorige doorgelaten melding.
 */
internal fun throttled(onProgress: (UploadProgress) -> Unit): (UploadProgress) -> Unit {
    // Kept across calls of the returned lambda; -1 sits below any fraction, so after a null the
    // next fraction of 0 or more always passes (0 - (-1) = 1).
    var lastPhase: UploadPhase? = null
    var lastFraction = -1f
    return { progress ->
        val fraction = progress.fraction
        // Example in one phase: after 0.100 passed, 0.1015 is dropped (step 0.0015) and 0.103
        // passes; a fraction that falls back after a realignment stays dropped until it passes the
        // last value by the epsilon or the phase changes.
        if (progress.phase != lastPhase || fraction == null || fraction >= 1f || fraction - lastFraction >= PROGRESS_EPSILON) {
            lastPhase = progress.phase
            lastFraction = fraction ?: -1f
            onProgress(progress)
        }
    }
}

/** Foutmelding (`detail`) uit een error-body; null als die ontbreekt of niet te ontleden is. */
private fun ResponseBody?.detail(): String? =
    this?.string()?.runCatching { ApiConfig.json.decodeFromString(ErrorDto.serializer(), this).detail }
        ?.getOrNull()

/**
 * Reads the detail from the error body of the response carried by the exception; null when there
 * is no response or no parseable detail.
 */
private fun HttpException.detail(): String? = response()?.errorBody().detail()

/**
 * Uploadt bijlagen in stukken naar de hervatbare upload-endpoints.
 */
class ResumableUploadRepository(
    private val api: RetrofitApi,
    private val contentResolver: ContentResolver,
) {

    /**
     * Uploadt [uri]. Bij een hervatte sessie wordt [onResumed] met de server-offset aangeroepen;
     * bij annuleren wordt de lopende upload bij de server opgeruimd.
     */
    suspend fun upload(
        uri: Uri,
        isMetered: Boolean,
        onResumed: ((Long) -> Unit)? = null,
        onProgress: (UploadProgress) -> Unit,
    ): ApiResult<AttachmentDto> = withContext(Dispatchers.IO) {
        // One throttled reporter for the whole call, so its phase and fraction memory spans every
        // session and restart.
        val report = throttled(onProgress)
        report(UploadProgress(UploadPhase.VOORBEREIDEN, null))

        val contentType = contentResolver.getType(uri) ?: "application/octet-stream"
        val name = uriDisplayName(contentResolver, uri, contentType)

        // A length of zero or less counts as unknown and triggers the full read below.
        var total = uriLength(contentResolver, uri)
        var checksum: String? = null
        if (total <= 0L) {
            // Onbekende lengte: het hele bestand lezen levert lengte en checksum in één keer.
            try {
                val digest = uriSha256(contentResolver, uri)
                total = digest.bytes
                checksum = digest.sha256
            } catch (fout: IOException) {
                // Read failures come back without a status code and with the network-error flag
                // set.
                return@withContext ApiResult.Failure(null, fout.message, true)
            }
        }
        // Still zero after a full read means the file has no bytes; this failure is not flagged as
        // a network error.
        if (total <= 0L) {
            return@withContext ApiResult.Failure(null, "Het gekozen bestand is leeg.", false)
        }

        // The key joins the prefix hash and the now positive total, for example the prefix
        // followed by "-30000000" for a 30,000,000-byte file.
        val fileKey = try {
            clientFileKey(uriPrefixSha256(contentResolver, uri), total)
        } catch (fout: IOException) {
            return@withContext ApiResult.Failure(null, fout.message, true)
        }

        // restarts counts abandoned sessions; uploadId holds the live session for cleanup on
        // cancellation and is cleared on restart, so a cancel during the next start deletes
        // nothing.
        var restarts = 0
        var uploadId: String? = null
        try {
            var result: ApiResult<AttachmentDto>? = null
            while (result == null) {
                ensureActive()
                // A failure to start a session ends the whole upload at once; unlike chunk and
                // finalize errors, it is not retried.
                val session = try {
                    api.startChatUpload(UploadStartRequest(name, total, fileKey))
                } catch (fout: HttpException) {
                    return@withContext ApiResult.Failure(fout.code(), fout.detail(), false)
                } catch (fout: IOException) {
                    return@withContext ApiResult.Failure(null, fout.message, true)
                }
                uploadId = session.uploadId
                // onResumed fires only for the first session, when the server reports an existing
                // upload or a non-zero offset.
                if (restarts == 0 && (session.hervat || session.offset > 0L)) {
                    onResumed?.invoke(session.offset)
                }

                // The lambda keeps a checksum computed inside runSession, so the next session
                // reuses it unless its restart asks for a rehash.
                val outcome = runSession(session, uri, total, isMetered, checksum, report) { checksum = it }
                result = when (outcome) {
                    is SessionOutcome.Done -> ApiResult.Success(outcome.attachment)

                    is SessionOutcome.Failed ->
                        ApiResult.Failure(outcome.statusCode, outcome.detail, outcome.isNetworkError)

                    is SessionOutcome.Restart -> {
                        uploadId = null
                        if (outcome.rehash) {
                            checksum = null
                        }
                        // Pre-increment: the third Restart outcome makes restarts 3 and ends with
                        // 410, so at most three sessions start; otherwise null keeps the loop
                        // running.
                        if (++restarts > 2) {
                            ApiResult.Failure(410, "De upload liep steeds opnieuw vast.", false)
                        } else {
                            report(UploadProgress(UploadPhase.VOORBEREIDEN, null))
                            null
                        }
                    }
                }
            }
            result
        } catch (annulering: CancellationException) {
            // Een afgebroken upload bij de server opruimen, ook al is de coroutine geannuleerd.
            uploadId?.let { id ->
                withContext(NonCancellable) {
                    // Runs under NonCancellable so the delete can suspend despite the cancelled
                    // job; its errors are swallowed and the cancellation is rethrown.
                    runCatching { api.deleteChatUpload(id) }
                }
            }
            throw annulering
        }
    }

    /**
     * Verstuurt de resterende stukken van één sessie en rondt die af met de checksum.
     */
    private suspend fun runSession(
        session: UploadStartResponse,
        uri: Uri,
        total: Long,
        isMetered: Boolean,
        knownChecksum: String?,
        report: (UploadProgress) -> Unit,
        onChecksum: (String) -> Unit,
    ): SessionOutcome {
        // offset starts at the server's offset, so bytes already stored are skipped; at or past
        // total the chunk loop is skipped and finalize runs directly.
        val chunkSize = resumableChunkSize(session.chunkAdvies, session.chunkMax, isMetered)
        var offset = session.offset
        var checksum = knownChecksum
        // Counts consecutive failures of the current chunk across IO errors, 409 and 507.
        var attempt = 0

        while (true) {
            while (offset < total) {
                coroutineContext.ensureActive()

                val start = offset
                // With a 20 MB total and 8 MB chunks, starts are 0, 8 MB and 16 MB, and the last
                // length is 4 MB.
                val length = minOf(chunkSize, total - start)
                // At start 8 MB of a 20 MB file, with 4 MB of this chunk sent, the fraction is
                // 12/20 = 0.6.
                val body = UriChunkBody(contentResolver, uri, start, length) { sent ->
                    report(UploadProgress(UploadPhase.UPLOADEN, (start + sent).toFloat() / total))
                }

                val response = try {
                    api.patchChatUpload(session.uploadId, start, body)
                } catch (fout: IOException) {
                    // Checked first, so an IO error caused by cancellation rethrows as
                    // cancellation instead of counting as a retry.
                    coroutineContext.ensureActive()
                    // The sixth consecutive failure gives up; the waits before retries are 2, 4,
                    // 8, 16 and 32 seconds (1000 shifted left by attempt).
                    if (++attempt > 5) {
                        return SessionOutcome.Failed(null, fout.message, true)
                    }
                    delay(chunkRetryDelayMs(attempt))
                    // Na een verbroken verbinding eerst de offset bij de server opvragen.
                    when (val synced = syncOffset(session.uploadId)) {
                        is SyncedOffset.At -> offset = synced.offset
                        // A 410 on the HEAD restarts the session and keeps the checksum; Unknown
                        // retries from the unchanged offset.
                        SyncedOffset.Gone -> return SessionOutcome.Restart()
                        SyncedOffset.Unknown -> Unit
                    }
                    continue
                }

                if (response.isSuccessful) {
                    // The server's header wins over the local sum, so the next start follows what
                    // was really stored; without a readable header the offset becomes start +
                    // length.
                    offset = parseUploadOffset(response.headers()["Upload-Offset"]) ?: (start + length)
                    report(UploadProgress(UploadPhase.UPLOADEN, offset.toFloat() / total))
                } else {
                    val errorDetail = response.errorBody().detail()
                    when (val recovery = chunkRecovery(response.code(), response.headers()["Upload-Offset"])) {
                        is ChunkRecovery.ResumeAt -> {
                            val serverOffset = recovery.offset
                            // A 409 with no offset, or with the offset just sent, cannot move
                            // anything, so it is retried in place like a transient error.
                            if (serverOffset == null || serverOffset == offset) {
                                if (++attempt > 5) {
                                    return SessionOutcome.Failed(409, errorDetail, false)
                                }
                                delay(chunkRetryDelayMs(attempt))
                                continue
                            }
                            // Any other server offset, earlier or later, becomes the next chunk
                            // start and resets attempt below.
                            offset = serverOffset
                        }

                        ChunkRecovery.Wait -> {
                            if (++attempt > 5) {
                                return SessionOutcome.Failed(507, errorDetail, false)
                            }
                            delay(chunkRetryDelayMs(attempt))
                            continue
                        }

                        ChunkRecovery.Restart -> return SessionOutcome.Restart()

                        // Statuses other than 409, 410 and 507 end the session with that code.
                        ChunkRecovery.Fail -> return SessionOutcome.Failed(response.code(), errorDetail, false)
                    }
                }
                // Skipped by every continue, so only consecutive failures add up.
                attempt = 0
            }

            coroutineContext.ensureActive()
            report(UploadProgress(UploadPhase.AFRONDEN, null))

            // A checksum from the caller or from an earlier pass of this loop is reused; otherwise
            // the file is hashed with progress reported in the AFRONDEN phase.
            var sha256 = checksum
            if (sha256 == null) {
                sha256 = try {
                    uriSha256(contentResolver, uri, total) { voortgang ->
                        report(UploadProgress(UploadPhase.AFRONDEN, voortgang.toFloat()))
                    }.sha256
                } catch (fout: IOException) {
                    return SessionOutcome.Failed(null, fout.message, true)
                }
                // Handed to upload at once, so a later Restart without rehash does not hash the
                // file again.
                onChecksum(sha256)
                checksum = sha256
            }
            // A null fraction always passes the throttle, so the hashing fractions give way to an
            // indeterminate finalize state.
            report(UploadProgress(UploadPhase.AFRONDEN, null))

            // Declared inside the outer loop, so returning to the chunk loop and back gives
            // finalize a fresh retry count.
            var finalizeAttempt = 0
            while (true) {
                coroutineContext.ensureActive()
                try {
                    val attachment = api.finalizeChatUpload(session.uploadId, UploadFinalizeRequest(sha256))
                    return SessionOutcome.Done(attachment)
                } catch (fout: IOException) {
                    coroutineContext.ensureActive()
                    if (++finalizeAttempt > 5) {
                        return SessionOutcome.Failed(null, fout.message, true)
                    }
                    delay(chunkRetryDelayMs(finalizeAttempt))
                } catch (fout: HttpException) {
                    val errorDetail = fout.detail()
                    val code = fout.code()
                    val recovery = finalizeRecovery(code, fout.response()?.headers()?.get("Upload-Offset"))
                    // A 409 with an offset below total means bytes are missing: break leaves this
                    // loop, and the outer loop resumes sending chunks at that offset with the
                    // checksum kept.
                    if (recovery is ChunkRecovery.ResumeAt) {
                        val serverOffset = recovery.offset
                        if (serverOffset != null && serverOffset < total) {
                            // De server mist nog bytes: terug naar het versturen van stukken.
                            offset = serverOffset
                            break
                        }
                        // A 409 without an offset, or with one at or past total, is retried with
                        // the same backoff and fails after five retries.
                        if (++finalizeAttempt > 5) {
                            return SessionOutcome.Failed(409, errorDetail, false)
                        }
                        delay(chunkRetryDelayMs(finalizeAttempt))
                    } else if (recovery == ChunkRecovery.Restart) {
                        // 410 and 422 both restart, but only 422 sets rehash, which makes upload
                        // drop the stored checksum.
                        return SessionOutcome.Restart(fout.code() == 422)
                    } else {
                        return SessionOutcome.Failed(fout.code(), errorDetail, false)
                    }
                }
            }
        }
    }

    /**
     * Vraagt de huidige offset van een upload op bij de server.
     */
    private suspend fun syncOffset(uploadId: String): SyncedOffset {
        // A non-success other than 410, a success without a parseable header, and an IO error all
        // give Unknown, which leaves the caller's offset unchanged.
        return try {
            val antwoord = api.headChatUpload(uploadId)
            when {
                antwoord.isSuccessful ->
                    parseUploadOffset(antwoord.headers()["Upload-Offset"])?.let { SyncedOffset.At(it) }
                        ?: SyncedOffset.Unknown
                antwoord.code() == 410 -> SyncedOffset.Gone
                else -> SyncedOffset.Unknown
            }
        } catch (fout: IOException) {
            SyncedOffset.Unknown
        }
    }

    /** De uitkomst van één upload-sessie. */
    internal sealed interface SessionOutcome {
        data class Done(val attachment: AttachmentDto) : SessionOutcome

        /**
         * Every Failed built here with a null statusCode comes from an IO failure and has
         * isNetworkError set.
         */
        data class Failed(
            val statusCode: Int?,
            val detail: String?,
            val isNetworkError: Boolean,
        ) : SessionOutcome

        /** De sessie moet opnieuw gestart worden; bij [rehash] wordt de checksum opnieuw berekend. */
        data class Restart(val rehash: Boolean = false) : SessionOutcome
    }

    /** Resultaat van het opvragen van de offset bij de server. */
    private sealed interface SyncedOffset {
        data class At(val offset: Long) : SyncedOffset

        data object Gone : SyncedOffset

        data object Unknown : SyncedOffset
    }
}

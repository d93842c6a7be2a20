package nl.wellevik.kampvuur.data.media

import android.content.ContentResolver
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.ExifInterface
import android.media.MediaMetadataRetriever
import android.net.Uri

import androidx.media3.common.MediaItem
import androidx.media3.common.MimeTypes
import androidx.media3.effect.Presentation
import androidx.media3.transformer.Composition
import androidx.media3.transformer.DefaultEncoderFactory
import androidx.media3.transformer.EditedMediaItem
import androidx.media3.transformer.Effects
import androidx.media3.transformer.ExportException
import androidx.media3.transformer.ExportResult
import androidx.media3.transformer.ProgressHolder
import androidx.media3.transformer.Transformer
import androidx.media3.transformer.VideoEncoderSettings

import java.io.File

import kotlin.coroutines.resume

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

import nl.wellevik.kampvuur.network.upload.uriLength
import nl.wellevik.kampvuur.ui.channels.attachments.LargeUploadWarning
import nl.wellevik.kampvuur.ui.channels.attachments.ShrinkableMedia
import nl.wellevik.kampvuur.ui.channels.attachments.largeUploadWarning

/**
 * Data-plumbing for the bandwidth gate on picked attachments:
 *
 * - [warningFor] — builds a `LargeUploadWarning` from a content URI, using its
 *   size plus the video duration (from `MediaMetadataRetriever`) or the photo
 *   pixel count.
 * - [shrink] — re-encodes videos to H.264 at 720p via AndroidX Media3
 *   Transformer and downsamples photos to JPEG.
 * - [shrinkVideo] — the Media3 branch.
 * - [launchProgressPoller] — `Transformer.getProgress` is a synchronous call
 *   that must be polled; it returns the progress state and, when that state is
 *   `PROGRESS_STATE_AVAILABLE`, fills the holder with an integer percentage.
 *   The poller runs in the caller's scope on the main thread, the same thread
 *   that starts the Transformer, every [PROGRESS_POLL_INTERVAL_MS].
 *
 * Shrunk files are written to a `shrink` directory in the app cache.
 */
class MediaShrinker(
    private val context: Context,
    private val contentResolver: ContentResolver,
) {

    /**
     * Build the [LargeUploadWarning] for a single picked URI. Returns `null`
     * when the size of the asset is unknown or zero.
     */
    suspend fun warningFor(uri: Uri, isMetered: Boolean): LargeUploadWarning? {
        val bytes = uriLength(contentResolver, uri)
        // Zero or negative means the length is unknown, so no warning can be computed.
        if (bytes <= 0) return null
        val media = classify(uri)
        return largeUploadWarning(
            sizeBytes = bytes,
            isMetered = isMetered,
            media = media,
            videoDurationMs = if (media == ShrinkableMedia.VIDEO) videoDurationMs(uri) else null,
            photoPixels = if (media == ShrinkableMedia.PHOTO) photoPixels(uri) else null,
        )
    }

    /**
     * Swap the URI for a shrunk one when possible. Returns null if shrinking
     * failed or wasn't applicable (e.g. non-media asset).
     */
    suspend fun shrink(
        uri: Uri,
        media: ShrinkableMedia,
        onProgress: (Float) -> Unit = {},
    ): Uri? = when (media) {
        ShrinkableMedia.VIDEO -> shrinkVideo(uri, onProgress)
        ShrinkableMedia.PHOTO -> shrinkPhoto(uri)
        ShrinkableMedia.OTHER -> null
    }

    fun classify(uri: Uri): ShrinkableMedia {
        // An unknown type becomes "", which classifies as OTHER.
        val mime = contentResolver.getType(uri).orEmpty()
        return when {
            mime.startsWith("video/") -> ShrinkableMedia.VIDEO
            mime.startsWith("image/") -> ShrinkableMedia.PHOTO
            else -> ShrinkableMedia.OTHER
        }
    }

    /** Pull the duration in milliseconds from [MediaMetadataRetriever], running on IO (main-safe). */
    suspend fun videoDurationMs(uri: Uri): Long? = withContext(Dispatchers.IO) {
        runCatching {
            val mmr = MediaMetadataRetriever()
            try {
                mmr.setDataSource(context, uri)
                // A missing or non-numeric duration gives null; any exception from the retriever
                // is swallowed by runCatching.
                mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLongOrNull()
            } finally {
                mmr.release()
            }
        }.getOrNull()
    }

    suspend fun photoPixels(uri: Uri): Long? = withContext(Dispatchers.IO) {
        runCatching {
            val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            // Only the header is read, so no bitmap is allocated. The dimensions stay at or below
            // 0 when decoding fails.
            contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, options) }
            // Long multiplication keeps very large images from overflowing Int.
            if (options.outWidth <= 0 || options.outHeight <= 0) null
            else options.outWidth.toLong() * options.outHeight.toLong()
        }.getOrNull()
    }

    // ---- Media3 (video) ----

    suspend fun shrinkVideo(
        uri: Uri,
        onProgress: (Float) -> Unit = {},
    ): Uri? = withContext(Dispatchers.Main) {
        // nanoTime keeps concurrent shrinks from colliding on one file name.
        val outputFile = File(workDir, "shrink-${System.nanoTime()}.mp4")
        val transformer: Transformer = Transformer.Builder(context)
            .setVideoMimeType(MimeTypes.VIDEO_H264)
            .setAudioMimeType(MimeTypes.AUDIO_AAC)
            .setEncoderFactory(
                DefaultEncoderFactory.Builder(context).setRequestedVideoEncoderSettings(
                    VideoEncoderSettings.Builder().setBitrate(2_000_000).build(),
                ).build(),
            )
            .build()

        // Scaling to a 720 px height keeps the aspect ratio. The empty list means no audio
        // effects.
        val item = EditedMediaItem.Builder(MediaItem.fromUri(uri))
            .setEffects(Effects(emptyList(), listOf(Presentation.createForHeight(720))))
            .build()

        // The poller is launched in this Main-dispatched scope, so getProgress runs on the same
        // thread that starts the Transformer.
        val progressJob = launchProgressPoller(this, transformer, onProgress)
        return@withContext suspendCancellableCoroutine { cont ->
            transformer.addListener(object : Transformer.Listener {
                override fun onError(
                    composition: Composition,
                    exportResult: ExportResult,
                    exportException: ExportException,
                ) {
                    // Best-effort cleanup of the partial output file.
                    outputFile.delete()
                    // The isActive guard keeps a callback that arrives after cancellation, or a
                    // second callback, from resuming twice.
                    if (cont.isActive) cont.resume(null)
                }

                override fun onCompleted(
                    composition: Composition,
                    exportResult: ExportResult,
                ) {
                    if (cont.isActive) cont.resume(Uri.fromFile(outputFile))
                }
            })
            // Cancelling the caller stops the export and removes the partial file, because
            // onError/onCompleted never resume a cancelled continuation.
            cont.invokeOnCancellation {
                transformer.cancel()
                outputFile.delete()
            }
            // The listener and cancellation hook are registered before start, so no callback can
            // be missed.
            transformer.start(item, outputFile.absolutePath)
        }.also { progressJob.cancel() }
    }

    suspend fun shrinkPhoto(uri: Uri): Uri? = withContext(Dispatchers.IO) {
        runCatching {
            val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, bounds) }
            // An unreadable or undecodable image yields null instead of a broken JPEG.
            if (bounds.outWidth <= 0 || bounds.outHeight <= 0) return@runCatching null
            val longEdge = maxOf(bounds.outWidth, bounds.outHeight)

            // inSampleSize ends at the largest power of two that still leaves the long edge above
            // 4096. For example, 10000 gives sample sizes 1 and 2 (5000), but 4 (2500) stops the
            // sequence, so the sample size is 2. A long edge of 4096 or less gives 1.
            val sampleSize = generateSequence(1) { it * 2 }
                .takeWhile { longEdge / it > 4096 }
                .lastOrNull() ?: 1

            val decodeOptions = BitmapFactory.Options().apply { inSampleSize = sampleSize }
            // The stream is reopened because the bounds pass consumed the first one.
            val downsampled = contentResolver.openInputStream(uri)?.use {
                BitmapFactory.decodeStream(it, null, decodeOptions)
            } ?: return@runCatching null

            val degreesRotation = readExifRotation(uri)
            // The final long edge is capped at 2048 and never upscaled. For example, a 5000 px
            // edge gives a scale of about 0.41, while a 1500 px edge gives a scale above 1, which
            // is skipped.
            val scale = 2048f / maxOf(downsampled.width, downsampled.height)
            val matrix = Matrix()
            if (scale < 1f) matrix.postScale(scale, scale)
            // The rotation is applied after the scale so the pixels are turned upright, because
            // the JPEG is written without the source's EXIF orientation.
            if (degreesRotation != 0f) matrix.postRotate(degreesRotation)

            // When neither scale nor rotation applies, the decoded bitmap is compressed directly.
            // The recycle step below then relies on the identity check so the same bitmap is not
            // recycled twice.
            val upright = if (matrix.isIdentity) downsampled
            else Bitmap.createBitmap(downsampled, 0, 0, downsampled.width, downsampled.height, matrix, true)

            val outputFile = File(workDir, "shrink-${System.nanoTime()}.jpg")
            outputFile.outputStream().use {
                upright.compress(Bitmap.CompressFormat.JPEG, 80, it)
            }
            if (upright !== downsampled) upright.recycle()
            downsampled.recycle()
            Uri.fromFile(outputFile)
        }.getOrNull()
    }

    private fun readExifRotation(uri: Uri): Float {
        return runCatching {
            contentResolver.openInputStream(uri)?.use { input ->
                val exif = ExifInterface(input)
                val orientation = exif.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL,
                )
                // Mirrored orientations are not handled here and are treated as upright.
                when (orientation) {
                    ExifInterface.ORIENTATION_ROTATE_90 -> 90f
                    ExifInterface.ORIENTATION_ROTATE_180 -> 180f
                    ExifInterface.ORIENTATION_ROTATE_270 -> 270f
                    else -> 0f
                }
            } ?: 0f
        }.getOrDefault(0f)
    }

    private fun launchProgressPoller(
        scope: CoroutineScope,
        transformer: Transformer,
        onProgress: (Float) -> Unit,
    ): Job = scope.launch {
        val holder = ProgressHolder()
        while (true) {
            // getProgress fills the holder only when the state is AVAILABLE. Otherwise the last
            // reported value stands and nothing is sent.
            val state = transformer.getProgress(holder)
            if (state == Transformer.PROGRESS_STATE_AVAILABLE) {
                // The holder reports 0–100, and this converts it to a 0–1 fraction.
                onProgress(holder.progress.toFloat() / 100f)
            }
            delay(PROGRESS_POLL_INTERVAL_MS)
        }
    }

    /**
     * Delete a shrunk URI's backing file if it lives in our work dir. Idempotent;
     * silent if the URI isn't ours.
     */
    fun deleteShrunkFile(uri: Uri) {
        runCatching {
            val path = uri.path ?: return
            val file = File(path)
            // Only files directly in workDir are deleted, so caller-owned URIs are left alone.
            if (file.parentFile == workDir) file.delete()
        }
    }

    /**
     * This is initialised at construction, before any shrink can run. mkdirs is a no-op when the
     * directory already exists.
     */
    private val workDir: File = File(context.cacheDir, "shrink").apply { mkdirs() }

    private companion object {
        const val PROGRESS_POLL_INTERVAL_MS = 300L
    }
}

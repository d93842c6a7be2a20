package nl.wellevik.kampvuur.network.upload

import android.content.ContentResolver
import android.net.Uri
import android.provider.OpenableColumns
import android.webkit.MimeTypeMap
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

/** Best-effort byte size of a `content://` resource — -1 if unknown (e.g. a stream with no stated size). */
fun uriLength(contentResolver: ContentResolver, uri: Uri): Long {
    runCatching {
        contentResolver.query(uri, arrayOf(OpenableColumns.SIZE), null, null, null)?.use { cursor ->
            val idx = cursor.getColumnIndex(OpenableColumns.SIZE)
            // A size of 0 is treated as unknown and falls through to the descriptor length.
            if (idx >= 0 && cursor.moveToFirst() && !cursor.isNull(idx)) {
                val size = cursor.getLong(idx)
                if (size > 0) return size
            }
        }
    }
    // OpenableColumns.SIZE can be missing or 0; fall back to the AssetFileDescriptor's own length.
    return runCatching {
        // Non-positive or unavailable lengths, including any exception, end up as -1.
        contentResolver.openAssetFileDescriptor(uri, "r")?.use { afd -> afd.length.takeIf { it > 0 } }
    }.getOrNull() ?: -1
}

/**
 * Best-effort original filename for [uri] — the provider's display name when it has an extension,
 * otherwise `attachment.<ext>` derived from [mimeType].
 */
fun uriDisplayName(contentResolver: ContentResolver, uri: Uri, mimeType: String): String {
    runCatching {
        // Queries all columns but only reads DISPLAY_NAME.
        contentResolver.query(uri, null, null, null, null)?.use { cursor ->
            val idx = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
            if (idx >= 0 && cursor.moveToFirst()) {
                // A name without a dot is rejected, so the fallback always carries an extension.
                cursor.getString(idx)?.takeIf { it.contains('.') }?.let { return it }
            }
        }
    }
    // MIME types that MimeTypeMap doesn't know get the "bin" extension.
    val ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType) ?: "bin"
    return "attachment.$ext"
}

/**
 * Attaches `content://` [uri]'s bytes to [partName], same shape as [trackedFilePart], but streamed
 * through the [android.content.ContentResolver] rather than a pre-read [ByteArray]. Unlike
 * [trackedFilePart], which reports 1f for an empty body, this one never calls [onProgress] when the
 * length is unknown ([uriLength] returned -1).
 */
fun trackedUriPart(
    partName: String,
    filename: String,
    contentResolver: ContentResolver,
    uri: Uri,
    mediaType: MediaType?,
    onProgress: ((Float) -> Unit)? = null,
): MultipartBody.Part {
    // The length is resolved once, when the part is built, not when it is written.
    val body: RequestBody = UriRequestBody(contentResolver, uri, mediaType, uriLength(contentResolver, uri))
    val tracked = if (onProgress != null) {
        ProgressRequestBody(body) { written, max ->
            if (max > 0) onProgress(written.toFloat() / max)
        }
    } else {
        body
    }
    return MultipartBody.Part.createFormData(partName, filename, tracked)
}

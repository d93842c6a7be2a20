/*
 * Builds a multipart file part from bytes already in memory, optionally wrapped so each write
 * reports the fraction sent.
 */
package nl.wellevik.kampvuur.network.upload

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

fun trackedFilePart(
    partName: String,
    filename: String,
    bytes: ByteArray,
    mediaType: MediaType?,
    onProgress: ((Float) -> Unit)? = null,
): MultipartBody.Part {
    val body: RequestBody = bytes.toRequestBody(mediaType)
    val tracked = if (onProgress != null) {
        // A non-positive max reports 1f; otherwise 512 of 1024 gives 0.5f.
        ProgressRequestBody(body) { written, max ->
            onProgress(if (max > 0) written.toFloat() / max else 1f)
        }
    } else {
        body
    }
    return MultipartBody.Part.createFormData(partName, filename, tracked)
}

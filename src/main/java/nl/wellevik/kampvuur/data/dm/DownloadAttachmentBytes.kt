/*
 * Downloads an attachment body and reads it fully into memory, optionally reporting progress.
 */
package nl.wellevik.kampvuur.data.dm

import nl.wellevik.kampvuur.network.upload.ProgressResponseBody

import okhttp3.ResponseBody

/** Lees de gecodeerde bijlage-body (met optionele voortgang) als bytes (API-laag). */
internal suspend fun DmRepository.downloadAttachmentBytes(attachmentId: Int, onProgress: ((Float) -> Unit)?): ByteArray {
    val base = api.getDmBijlage(attachmentId)
    val body: ResponseBody = if (onProgress != null) {
        // Reports read/total, e.g. 512 of 1024 gives 0.5; a total of zero or less reports 1f.
        ProgressResponseBody(base) { read, total ->
            onProgress(if (total > 0) read.toFloat() / total.toFloat() else 1f)
        }
    } else base
    return body.bytes()
}

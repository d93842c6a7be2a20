package nl.wellevik.kampvuur.network.upload

import android.content.ContentResolver
import android.net.Uri
import java.io.IOException
import okhttp3.MediaType
import okhttp3.RequestBody
import okio.BufferedSink
import okio.source

/**
 * Streams a `content://` resource's bytes straight into the request body, without first
 * materializing the whole file on-device. [contentLength] returns the caller's [declaredLength]
 * (-1 when unknown); the body itself copies until the stream's EOF.
 */
class UriRequestBody(
    private val contentResolver: ContentResolver,
    private val uri: Uri,
    private val mediaType: MediaType?,
    private val declaredLength: Long,
) : RequestBody() {
    override fun contentType() = mediaType

    /**
     * A declared length of -1 tells OkHttp the length is unknown.
     */
    override fun contentLength() = declaredLength

    override fun writeTo(sink: BufferedSink) {
        // Opened fresh on each writeTo, so a retried request rereads the resource from the start.
        val input = contentResolver.openInputStream(uri) ?: throw IOException("Kon bestand niet lezen")
        // Copies until EOF, so the bytes sent can differ from declaredLength if the resource
        // changes.
        input.source().use { source -> sink.writeAll(source) }
    }
}

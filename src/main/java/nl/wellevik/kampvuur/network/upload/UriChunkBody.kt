package nl.wellevik.kampvuur.network.upload

import android.content.ContentResolver
import android.net.Uri
import java.io.IOException
import okhttp3.RequestBody
import okio.BufferedSink

/**
 * Streams a byte range out of a `content://` resource: exactly [length] bytes starting at
 * [offset], opened fresh on each [writeTo] via [openUriAt]. [onChunkProgress] reports the running
 * total of bytes written within this chunk, not across the whole upload.
 */
class UriChunkBody(
    private val contentResolver: ContentResolver,
    private val uri: Uri,
    private val offset: Long,
    private val length: Long,
    private val onChunkProgress: ((Long) -> Unit)? = null,
) : RequestBody() {
    /**
     * Every chunk declares the offset media type regardless of what the underlying file is.
     */
    override fun contentType() = OFFSET_OCTET_STREAM

    override fun contentLength() = length

    override fun writeTo(sink: BufferedSink) {
        openUriAt(contentResolver, uri, offset).use { input ->
            val buf = ByteArray(64 * 1024)
            var remaining = length
            var written = 0L
            // Copies exactly length bytes, never more, even if the resource is longer than offset
            // + length.
            while (remaining > 0) {
                val n = input.read(buf, 0, minOf(remaining, buf.size.toLong()).toInt())
                // EOF before length bytes would leave the body shorter than contentLength, so it
                // fails rather than sending a truncated request.
                if (n < 0) throw IOException("Bestand is korter dan verwacht — is het tijdens het uploaden gewijzigd?")
                sink.write(buf, 0, n)
                remaining -= n
                written += n
                // Reported after each buffer write, so with the 64 KiB buffer a 200 KiB chunk
                // reports 65536, 131072, 196608, then 204800.
                onChunkProgress?.invoke(written)
            }
        }
    }
}

package nl.wellevik.kampvuur.network.upload

import okhttp3.MediaType
import okhttp3.ResponseBody
import okio.Buffer
import okio.BufferedSource
import okio.ForwardingSource
import okio.buffer

/**
 * Wraps [delegate] and reports, as the body is read, how many bytes came in so far and the
 * delegate's [contentLength] as `total` (-1 when unknown). Type and length are the delegate's own.
 */
class ProgressResponseBody(
    private val delegate: ResponseBody,
    private val onProgress: (read: Long, total: Long) -> Unit,
) : ResponseBody() {
    /** Wrapped once: every [source] call hands out the same counting source. */
    private val counting: BufferedSource by lazy {
        // Taken once, on the first source() call.
        val total = delegate.contentLength()
        object : ForwardingSource(delegate.source()) {
            // Shared by every caller of source(), so the count never restarts.
            var read = 0L

            override fun read(sink: Buffer, byteCount: Long): Long {
                val n = super.read(sink, byteCount)
                // A -1 at end of stream, or a zero-byte read, adds nothing and reports nothing.
                if (n > 0) {
                    read += n
                    onProgress(read, total)
                }
                return n
            }
        }.buffer()
    }

    override fun contentType(): MediaType? = delegate.contentType()

    override fun contentLength(): Long = delegate.contentLength()

    override fun source(): BufferedSource = counting
}

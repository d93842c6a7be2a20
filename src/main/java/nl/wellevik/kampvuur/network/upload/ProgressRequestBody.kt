package nl.wellevik.kampvuur.network.upload

import okhttp3.MediaType
import okhttp3.RequestBody
import okio.Buffer
import okio.BufferedSink
import okio.ForwardingSink
import okio.buffer

/**
 * Wraps [delegate] and reports, after each write, how many bytes went out so far and the
 * delegate's [contentLength] as `max` (-1 when unknown). Type and length are the delegate's own.
 */
class ProgressRequestBody(
    private val delegate: RequestBody,
    private val onProgress: (written: Long, max: Long) -> Unit,
) : RequestBody() {
    override fun contentType(): MediaType? = delegate.contentType()

    override fun contentLength(): Long = delegate.contentLength()

    override fun writeTo(sink: BufferedSink) {
        // Each writeTo call starts counting from zero, so a retried body reports its progress
        // afresh.
        val max = contentLength()
        var written = 0L
        val counting = object : ForwardingSink(sink) {
            override fun write(source: Buffer, byteCount: Long) {
                super.write(source, byteCount)
                // Counted only after super.write returns, so bytes of a failing write are never
                // reported.
                written += byteCount
                onProgress(written, max)
            }
        }.buffer()
        // Progress arrives as the buffer hands on full segments, not per delegate write.
        delegate.writeTo(counting)
        // The buffered wrapper holds the tail until it is flushed; closing it would close the
        // caller's sink too.
        counting.flush()
    }
}

package nl.wellevik.kampvuur.network.upload

import android.content.ContentResolver
import android.net.Uri
import android.os.ParcelFileDescriptor
import java.io.IOException
import java.io.InputStream
import java.security.MessageDigest
import okhttp3.MediaType.Companion.toMediaType

/** `application/offset+octet-stream` — the media type of [UriChunkBody]. */
val OFFSET_OCTET_STREAM = "application/offset+octet-stream".toMediaType()

private const val COPY_BUFFER_BYTES = 64 * 1024

/**
 * Opens [uri]'s content positioned at [offset]. For a positive [offset] it first tries seeking the
 * channel of the provider's [ParcelFileDescriptor]. When that is unavailable or fails, it opens a
 * plain stream and moves forward [offset] bytes — via `skip()` when it makes progress, `read()`
 * when it doesn't, since [java.io.InputStream.skip] may return 0 before EOF.
 */
fun openUriAt(contentResolver: ContentResolver, uri: Uri, offset: Long): InputStream {
    // Offset 0 needs no positioning, so it goes straight to the plain stream.
    if (offset > 0) {
        // Any failure here, including a provider that refuses a file descriptor, falls through to
        // the skipping path below.
        runCatching {
            val pfd = contentResolver.openFileDescriptor(uri, "r")
            if (pfd != null) {
                val afd = ParcelFileDescriptor.AutoCloseInputStream(pfd)
                try {
                    // Seeking the channel avoids reading offset bytes just to discard them.
                    afd.channel.position(offset)
                    return afd
                } catch (_: IOException) {
                    // Closes the stream that owns the descriptor before falling back, so it is not
                    // leaked.
                    afd.close()
                }
            }
        }
    }
    val input = contentResolver.openInputStream(uri)
        ?: throw IOException("Kon bestand niet lezen")
    try {
        var remaining = offset
        val skipBuf = ByteArray(COPY_BUFFER_BYTES)
        while (remaining > 0) {
            // skip() may return 0 without being at EOF, so a non-positive step falls back to
            // reading into skipBuf.
            val step = input.skip(remaining)
            if (step > 0) {
                remaining -= step
            } else {
                val r = input.read(skipBuf, 0, minOf(remaining, skipBuf.size.toLong()).toInt())
                if (r < 0) throw IOException("Bestand is korter dan de offset waar we verder wilden")
                remaining -= r
            }
        }
    } catch (e: Throwable) {
        input.close()
        throw e
    }
    return input
}

/**
 * Hashes up to [limitBytes] bytes (or the whole stream, when <=0) of [uri]'s content. [onProgress]
 * is only reported when [limitBytes] is positive.
 */
fun uriSha256(
    contentResolver: ContentResolver,
    uri: Uri,
    limitBytes: Long = -1,
    onProgress: ((Float) -> Unit)? = null,
): UriDigest {
    val digest = MessageDigest.getInstance("SHA-256")
    val buf = ByteArray(COPY_BUFFER_BYTES)
    val input = contentResolver.openInputStream(uri) ?: throw IOException("Kon bestand niet lezen")
    var total = 0L
    input.use {
        // A non-positive limitBytes means hash until EOF; otherwise reads are capped so total
        // never exceeds limitBytes.
        while (limitBytes <= 0 || total < limitBytes) {
            val n = input.read(buf, 0, if (limitBytes > 0) minOf(limitBytes - total, buf.size.toLong()).toInt() else buf.size)
            if (n < 0) break
            digest.update(buf, 0, n)
            total += n
            // Capped at 1f; for example 512 KiB of a 1 MiB limit reports 0.5.
            if (limitBytes > 0) onProgress?.invoke((total.toFloat() / limitBytes).coerceAtMost(1f))
        }
    }
    // The bytes field holds how many were actually read, which can be less than limitBytes for a
    // shorter file.
    return UriDigest(digest.digest().toHexString(), total)
}

const val FILE_KEY_PREFIX_BYTES = 1024L * 1024

/** Hashes only the first [FILE_KEY_PREFIX_BYTES] of [uri]. */
fun uriPrefixSha256(contentResolver: ContentResolver, uri: Uri): String {
    val digest = MessageDigest.getInstance("SHA-256")
    val buf = ByteArray(COPY_BUFFER_BYTES)
    contentResolver.openInputStream(uri)?.use { input ->
        var remaining = FILE_KEY_PREFIX_BYTES
        // Hashes at most 1 MiB; a shorter file is hashed whole and yields the same result as a
        // full hash of it.
        while (remaining > 0) {
            val n = input.read(buf, 0, minOf(remaining, buf.size.toLong()).toInt())
            if (n < 0) break
            digest.update(buf, 0, n)
            remaining -= n
        }
    } ?: throw IOException("Kon bestand niet lezen")
    return digest.digest().toHexString()
}

private fun ByteArray.toHexString(): String {
    val sb = StringBuilder(size * 2)
    val hex = "0123456789abcdef"
    for (b in this) {
        // Masks the sign, so byte -1 gives 255 and becomes "ff".
        val v = b.toInt() and 0xff
        sb.append(hex[v ushr 4]).append(hex[v and 0x0f])
    }
    return sb.toString()
}

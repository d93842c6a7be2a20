@file:JvmName("LargeUploadWarningKt")

package nl.wellevik.kampvuur.ui.channels.attachments

/**
 * Drempel voor de mobiele-data-waarschuwing: 25 MB.
 */
const val MOBILE_DATA_WARNING_THRESHOLD_BYTES: Long = 25_000_000L

/**
 * Verkleindoelen voor de schatting.
 */
internal const val SHRINK_VIDEO_HEIGHT = 720
internal const val SHRINK_VIDEO_BITRATE = 2_000_000 // 2 Mbps
internal const val SHRINK_AUDIO_BITRATE = 128_000

internal const val SHRINK_PHOTO_LONGEST_EDGE = 2048
internal const val SHRINK_PHOTO_JPEG_QUALITY = 80

/**
 * Of een waarschuwing getoond moet worden, en of er een "slim verkleinen"-optie is.
 *
 * Ongemeterd netwerk of een bestand tot de drempel: geen waarschuwing. Geen schatting (niet te
 * verkleinen, of metadata ontbreekt): waarschuwing zonder verklein-optie. Een schatting van 80%+
 * van het origineel wordt niet aangeboden.
 */
fun largeUploadWarning(
    sizeBytes: Long,
    isMetered: Boolean,
    media: ShrinkableMedia,
    videoDurationMs: Long? = null,
    photoPixels: Long? = null,
): LargeUploadWarning? {
    // Order matters here: on an unmetered network no warning is shown, whatever the size.
    if (!isMetered) return null
    // A file of exactly 25_000_000 bytes still gets no warning.
    if (sizeBytes <= MOBILE_DATA_WARNING_THRESHOLD_BYTES) return null

    val estimate: Long? = when (media) {
        ShrinkableMedia.VIDEO -> videoDurationMs?.let(::estimateShrunkVideoBytes)
        ShrinkableMedia.PHOTO -> photoPixels?.let(::estimateShrunkPhotoBytes)
        ShrinkableMedia.OTHER -> null
    }
    // An estimate is only offered if it is below 80% of the original. For a 30_000_000-byte file,
    // only estimates under 24_000_000 count.
    val usableEstimate = estimate?.takeIf { (it.toDouble()) < sizeBytes * 0.8 }
    return LargeUploadWarning(sizeBytes, media, usableEstimate)
}

/**
 * Schatting van de verkleinde videogrootte: `duur * (videospoor + audio) / 8`.
 */
fun estimateShrunkVideoBytes(durationMs: Long): Long {
    if (durationMs <= 0) return 0L
    val videoAndAudioBitrate = (SHRINK_VIDEO_BITRATE + SHRINK_AUDIO_BITRATE).toLong()
    // ms × bit/s ÷ 8000 gives bytes. For example, 60_000 ms × 2_128_000 / 8000 = 15_960_000 bytes.
    return durationMs * videoAndAudioBitrate / 8_000L
}

/**
 * Schatting van de verkleinde fotogrootte: het aantal pixels begrensd op 2048 × 1536,
 * maal 0,2 byte per pixel.
 */
fun estimateShrunkPhotoBytes(sourcePixels: Long): Long {
    if (sourcePixels <= 0) return 0L
    // 3_145_728 = 2048 × 1536, so any photo larger than that is estimated at 629_145 bytes.
    return (minOf(sourcePixels, 3_145_728L) * 0.2).toLong()
}

package nl.wellevik.kampvuur.data.upload

// Beslis-/rekenlogica van de resumable upload, gescheiden van de transport-uitvoering
// (ResumableUploadRepository) zodat die regels los checkbaar zijn.

/** Vanaf deze grootte uploadt de app resumable i.p.v. via het klassieke multipart-pad. */
const val RESUMABLE_UPLOAD_THRESHOLD_BYTES: Long = 25_000_000L

// Chunkgrootte als de server geen bruikbare waarde opgeeft, en op een metered verbinding.
private const val FALLBACK_CHUNK_BYTES: Long = 8 * 1024 * 1024 // 8 MB

// Metered verbindingen gebruiken deze chunkgrootte ongeacht wat de server adverteert.
const val METERED_CHUNK_BYTES: Long = FALLBACK_CHUNK_BYTES

/**
 * Kies de chunkgrootte voor de PUTs van een sessie. Op een metered verbinding, of zonder positief
 * advies, geldt de 8MB-fallback; anders het advies van de server. Het resultaat blijft altijd binnen
 * het maximum (of de fallback als er geen positief maximum is).
 */
fun resumableChunkSize(chunkAdvies: Long, chunkMax: Long, isMetered: Boolean): Long {
    // Computed before the metered choice, so a metered 8 MB chunk still shrinks to a smaller
    // server maximum.
    val max = if (chunkMax > 0) chunkMax else FALLBACK_CHUNK_BYTES
    // On a metered connection the server advice is ignored entirely, even when it is smaller than
    // 8 MB.
    val adviesGebruikt = if (isMetered) FALLBACK_CHUNK_BYTES else chunkAdvies
    // Zero or negative advice counts as missing; for example, advice 0 with maximum 4 MB gives 4
    // MB.
    val drager = if (adviesGebruikt > 0) adviesGebruikt else FALLBACK_CHUNK_BYTES
    return minOf(drager, max)
}

/** Sleutel voor het bestand: de hash-prefix, met de totale grootte erachter als die bekend is (> 0). */
fun clientFileKey(prefixSha256Hex: String, totalBytes: Long): String {
    val p = prefixSha256Hex
    // A size of 0 or an unknown negative size leaves the key as just the prefix, for example
    // "ab12" instead of "ab12-0".
    return if (totalBytes > 0) "$p-$totalBytes" else p
}

/** Ontleed een `Upload-Offset`-header naar een Long; null bij ontbreken/onleesbaar/negatief. */
fun parseUploadOffset(header: String?): Long? = header?.trim()?.toLongOrNull()?.takeIf { it >= 0 }

/** Beslis wat te doen na een mislukte chunk-PUT. */
fun chunkRecovery(statusCode: Int, offsetHeader: String?): ChunkRecovery = when (statusCode) {
    // The offset may be null when the header is missing or unreadable, so the caller has to handle
    // ResumeAt(null).
    409 -> ChunkRecovery.ResumeAt(parseUploadOffset(offsetHeader)) // out of sync → hervat bij serverstand
    410 -> ChunkRecovery.Restart // sessie weg → opnieuw vanaf nul
    507 -> ChunkRecovery.Wait // opslag vol → tijdelijk wachten + opnieuw
    else -> ChunkRecovery.Fail
}

/** Zelfde, maar dan voor het finalize-antwoord (alleen 409/410/422 betekenen iets). */
fun finalizeRecovery(statusCode: Int, offsetHeader: String?): ChunkRecovery = when (statusCode) {
    409 -> ChunkRecovery.ResumeAt(parseUploadOffset(offsetHeader))
    // A 507 at finalize does not mean Wait here; it falls through to Fail.
    410, 422 -> ChunkRecovery.Restart
    else -> ChunkRecovery.Fail
}

/** Maximaal aantal pogingen per chunk; begrenst ook de backoff-shift in [chunkRetryDelayMs]. */
const val MAX_CHUNK_ATTEMPTS = 5

/** Backoff vóór poging [attempt]: 2^attempt * 1000 ms, met attempt begrensd op 1..MAX_CHUNK_ATTEMPTS. */
fun chunkRetryDelayMs(attempt: Int): Long = 1_000L shl attempt.coerceIn(1, MAX_CHUNK_ATTEMPTS)

/** Maximaal aantal keer dat een uploadsessie opnieuw begonnen wordt. */
const val MAX_SESSION_RESTARTS = 2

/** True als dit bestand resumable geüpload moet worden: vanaf de drempel, of bij onbekende
 *  grootte (< 0). */
fun shouldUploadResumably(sizeBytes: Long): Boolean = sizeBytes < 0 || sizeBytes >= RESUMABLE_UPLOAD_THRESHOLD_BYTES

package nl.wellevik.kampvuur.data.dm

import nl.wellevik.kampvuur.data.dm.crypto.DmAttachmentCrypto
import nl.wellevik.kampvuur.data.util.ApiResult
import nl.wellevik.kampvuur.data.util.apiCall

/**
 * Haal een bijlage-blob op en ontsleutel hem. De eerste 4 bytes van de blob gaan als voorvoegsel
 * mee naar het ontcijferen, de rest is de ciphertext. Bewaakt de minimale lengte.
 */
suspend fun DmRepository.downloadAndDecryptAttachment(
    fileKey: ByteArray,
    blockCount: Int,
    attachmentId: Int,
    onProgress: ((Float) -> Unit)?,
): ApiResult<ByteArray> {
    val result = apiCall { downloadAttachmentBytes(attachmentId, onProgress) }
    // A failed download is passed back unchanged, with its own message.
    if (result is ApiResult.Failure) return result
    val blob = (result as ApiResult.Success).value
    // Anything under 4 bytes has no complete prefix. A blob of exactly 4 bytes passes, with an
    // empty ciphertext.
    if (blob.size < 4) {
        return ApiResult.Failure(null, "Bijlage is te kort om geldig te zijn", false)
    }
    val prefix = blob.copyOfRange(0, 4)
    val body = blob.copyOfRange(4, blob.size)
    // Any exception from decryption, such as a wrong key, truncation or tampering, becomes a
    // Failure instead of propagating.
    return try {
        ApiResult.Success(DmAttachmentCrypto.decrypt(body, fileKey, prefix, blockCount))
    } catch (e: Exception) {
        ApiResult.Failure(null, "Kon de bijlage niet ontsleutelen — mogelijk afgekapt of aangepast", false)
    }
}

package nl.wellevik.kampvuur.data.dm.crypto

import java.io.ByteArrayOutputStream
import java.io.IOException
import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * Bestand-encryptie voor bijlagen in DM's: een **willekeurige** bestand-sleutel
 * versleutelt het bestand blok-voor-blok (standaard blokken van 1 MB). Elk blok
 * is een aparte GCM-operatie met een eigen nonce en AAD, en een afgekapt bestand
 * wordt gedetecteerd via het verwachte aantal blokken.
 */
object DmAttachmentCrypto {

    private const val NONCE_PREFIX_BYTES = 4
    private const val TAG_BYTES = 16

    /** Verse willekeurige bestand-sleutel (256 bit), één keer per bijlage. */
    fun randomFileKey(): ByteArray = DmCrypto.randomBytes(32)

    /**
     * The ciphertext is only usable together with fileKey, noncePrefix and blockCount. The block
     * count is needed to detect truncation when decrypting.
     */
    data class EncryptedFile(
        val ciphertext: ByteArray,
        val fileKey: ByteArray,
        val noncePrefix: ByteArray,
        val blockCount: Int,
    )

    /** Versleutel een bestand in blokken. [fileKey]/[noncePrefix] zijn standaard willekeurig. */
    fun encrypt(
        plaintext: ByteArray,
        fileKey: ByteArray = randomFileKey(),
        noncePrefix: ByteArray = DmCrypto.randomBytes(NONCE_PREFIX_BYTES),
        chunkSizeBytes: Int = 1_048_576,
    ): EncryptedFile {
        // Ook een leeg bestand geeft minimaal één (lege) blok
        val blockCount = maxOf(1, (plaintext.size + chunkSizeBytes - 1) / chunkSizeBytes)
        // Each block grows by its 16-byte tag. For example, 2.5 MB in 1 MB chunks is 3 blocks, so
        // the output is the input size plus 48 bytes.
        val output = ByteArrayOutputStream(
            plaintext.size + blockCount * TAG_BYTES,
        )
        for (i in 0 until blockCount) {
            // The last block takes whatever remains. For an empty plaintext, from and to are both
            // 0, giving one empty block.
            val from = i * chunkSizeBytes
            val to = minOf(from + chunkSizeBytes, plaintext.size)
            output.write(encryptChunk(fileKey, noncePrefix, i.toLong(), plaintext.copyOfRange(from, to)))
        }
        return EncryptedFile(output.toByteArray(), fileKey, noncePrefix, blockCount)
    }

    /**
     * Ontsleutel een bestand chunk-voor-chunk. Verwacht precies [expectedBlockCount]
     * blokken — een afwijkend aantal betekent dat er blokken ontbreken.
     */
    @Throws(IOException::class)
    fun decrypt(
        ciphertext: ByteArray,
        fileKey: ByteArray,
        noncePrefix: ByteArray,
        expectedBlockCount: Int,
        chunkSizeBytes: Int = 1_048_576,
    ): ByteArray {
        val output = ByteArrayOutputStream(ciphertext.size)
        val blockCipherSize = chunkSizeBytes + TAG_BYTES
        var offset = 0
        var index = 0L
        // Blocks are cut at chunkSizeBytes + 16 ciphertext bytes. The chunk size must match the
        // one used in encrypt, or the boundaries and tags will not line up. Only the last block
        // may be shorter.
        while (offset < ciphertext.size) {
            val end = offset + minOf(blockCipherSize, ciphertext.size - offset)
            val block = ciphertext.copyOfRange(offset, end)
            // Block i is decrypted with the nonce and AAD for index i. Reordered or swapped blocks
            // fail the tag check instead of decrypting in the wrong place.
            output.write(decryptChunk(fileKey, noncePrefix, index, block))
            offset = end
            index++
        }
        // A mismatched count means whole trailing blocks are missing or extra: each block
        // authenticates only itself, so per-block tag checks alone cannot detect truncation at a
        // block boundary.
        if (index.toInt() != expectedBlockCount) {
            error("Aantal blokken klopt niet: verwacht $expectedBlockCount, kreeg $index — bestand is mogelijk afgekapt")
        }
        return output.toByteArray()
    }

    fun encryptChunk(fileKey: ByteArray, noncePrefix: ByteArray, blockIndex: Long, plaintext: ByteArray): ByteArray =
        DmCrypto.aesGcmEncrypt(fileKey, chunkNonce(noncePrefix, blockIndex), plaintext, chunkAad(blockIndex))

    fun decryptChunk(fileKey: ByteArray, noncePrefix: ByteArray, blockIndex: Long, ciphertext: ByteArray): ByteArray =
        DmCrypto.aesGcmDecrypt(fileKey, chunkNonce(noncePrefix, blockIndex), ciphertext, chunkAad(blockIndex))

    /** 96-bit nonce = 4 willekeurige bytes + uint64 blok-teller (big-endian). */
    private fun chunkNonce(noncePrefix: ByteArray, blockIndex: Long): ByteArray {
        // The size check makes the nonce exactly 12 bytes, the length the GCM spec expects.
        require(noncePrefix.size == NONCE_PREFIX_BYTES) { "Nonce-prefix moet 4 bytes zijn" }
        // 4 prefix bytes plus an 8-byte big-endian counter give a 12-byte nonce. Within one file
        // key, each block index gets a distinct nonce.
        return noncePrefix + ByteBuffer.allocate(8).order(ByteOrder.BIG_ENDIAN).putLong(blockIndex).array()
    }

    /** Blok-index als AAD-bytes — bindt elk blok aan zijn positie. */
    private fun chunkAad(blockIndex: Long): ByteArray =
        "v1|blok|$blockIndex".toByteArray(Charsets.UTF_8)
}

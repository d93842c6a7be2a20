package nl.wellevik.kampvuur.data.dm.crypto

/**
 * Herstelcode: 26 tekens uit het Crockford Base32-alfabet, getoond in groepen van 5.
 * Normalisatie tolereert kleine letters, spaties en streepjes, en zet verwarrende tekens
 * om (I/L -> 1, O -> 0), conform Crockford Base32.
 */
object RecoveryCode {
    private const val ALPHABET = "0123456789ABCDEFGHJKMNPQRSTVWXYZ"

    fun generate(): String {
        val bytes = DmCrypto.randomBytes(26)
        return buildString(26) {
            // Each byte maps via modulo 32; 256 is a multiple of 32, so each of the 32 characters
            // is equally likely, giving 26 × 5 = 130 bits.
            for (b in bytes) append(ALPHABET[(b.toInt() and 0xFF) % 32])
        }
    }

    fun formatForDisplay(code: String): String = code.chunked(5).joinToString(" ")

    fun normalize(input: String): String =
        input.uppercase()
            .filterNot { it == ' ' || it == '-' }
            .map {
                when (it) {
                    '0', 'O' -> '0'
                    '1', 'L', 'I' -> '1'
                    else -> it
                }
            }
            .joinToString("")

    /**
     * Expects input that has already passed through normalize; lowercase or grouped input fails
     * here.
     */
    fun isValid(normalized: String): Boolean =
        normalized.length == 26 && normalized.all { it in ALPHABET }

    fun lastChars(code: String, count: Int = 5): String = code.takeLast(count)
}

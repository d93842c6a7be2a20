@file:JvmName("DmCryptoKt")

package nl.wellevik.kampvuur.data.dm.crypto

import java.math.BigInteger

/**
 * `toFixedLengthUnsignedBytes()` — een scalar/coördinaat als vaste-lengte
 * big-endian bytes. Kortere waarden krijgen leidende nulbytes, en een extra
 * teken-nulbyte wordt weggehaald zodat 32 bytes niet 33 bytes worden.
 */
fun BigInteger.toFixedLengthUnsignedBytes(length: Int): ByteArray {
    val raw = toByteArray()
    return when {
        raw.size == length -> raw
        // BigInteger adds a leading 0x00 when the top bit is set, for example 33 bytes for a
        // 32-byte value. That sign byte is dropped.
        raw.size == length + 1 && raw[0].toInt() == 0 -> raw.copyOfRange(1, raw.size)
        // Shorter values get leading zeros: a 31-byte value becomes 0x00 followed by its 31 bytes.
        raw.size < length -> ByteArray(length - raw.size) + raw
        else -> throw IllegalArgumentException("Waarde past niet in $length bytes (kreeg ${raw.size})")
    }
}

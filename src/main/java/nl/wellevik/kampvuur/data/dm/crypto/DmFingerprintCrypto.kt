package nl.wellevik.kampvuur.data.dm.crypto

/**
 * DM-vingerafdruk: één afdrukbaar **veiligheidsnummer** dat beide gesprekspartners op hun eigen scherm
 * uitrekenen en samen vergelijken. Beide kanten zien **precies dezelfde cijfers**, ongeacht de
 * argumentvolgorde.
 *
 * Ontwerp:
 *  1. Canonieke volgorde: het lager-genummerde lid is kant-A.
 *  2. `IKM = kantA_sleutel ‖ kantB_sleutel` in die canonieke volgorde; HKDF-SHA256 (lege salt, info
 *     [INFO_PREFIX] `‖ kant_A : kant_B` met de numerieke member-ID's) levert 24 bytes OKM = 6 groepen × 4 bytes;
 *     elke groep wordt een 32-bit getal (`(a<<24) | (b<<16) | (c<<8) | d`) mod 100000 = 5 decimale cijfers.
 *     Weergave: zes groepen van 5 cijfers met spatie (bijv. `00342 18895 70644 57308 77672 41523`).
 */
object DmFingerprintCrypto {

    /** Domeinscheiding voor de vingerafdruk-derivatie. */
    private const val INFO_PREFIX = "kampvuur-dm-vingerafdruk-v1|"

    /** Aantal 5-cijferige groepen in de weergave (6 groepen = 30 cijfers). */
    const val GROUP_COUNT = 6
    /**
     * Four bytes read as an unsigned value up to 4294967295, reduced mod 100000 below.
     */
    private const val BYTES_PER_GROUP = 4          // 4 bytes = 32 bits → bereik 0..4294967295
    private const val DIGITS_PER_GROUP = 5         // mod 100000 → altijd precies 5 cijfers

    /**
     * Berekent de vingerafdruk van het gesprek uit [GROUP_COUNT] groepen van [DIGITS_PER_GROUP] cijfers,
     * gescheiden door een spatie. De argumentvolgorde maakt niet uit: het lager-genummerde lid is kant-A.
     */
    fun fingerprint(
        memberIdA: Int,
        publicKeyRawA: ByteArray,
        memberIdB: Int,
        publicKeyRawB: ByteArray,
    ): String {
        // Equal IDs pick A as side A; ties still give both sides the same IKM order when keys are
        // passed consistently.
        val lagerA = memberIdA <= memberIdB
        val kantLo = if (lagerA) memberIdA else memberIdB
        val kantHi = if (lagerA) memberIdB else memberIdA
        // Canonieke volgorde via member-ID: het lager-genummerde lid is kant-A. Numeriek, zodat beide
        // kanten dezelfde volgorde kiezen.
        val ikm = if (lagerA) publicKeyRawA + publicKeyRawB else publicKeyRawB + publicKeyRawA
        // The IDs go into the info in the same low:high order, so swapping arguments yields the
        // same string, e.g. "…v1|7:42" for members 42 and 7.
        val info = (INFO_PREFIX + "$kantLo:$kantHi").toByteArray(Charsets.UTF_8)
        // Lege salt.
        val okm = DmCrypto.hkdfSha256(ikm, ByteArray(0), info, GROUP_COUNT * BYTES_PER_GROUP)

        // Six groups of four bytes consume exactly the 24 derived bytes; group i reads bytes
        // 4i..4i+3.
        return (0 until GROUP_COUNT).joinToString(" ") { i ->
            val b = okm.copyOfRange(i * BYTES_PER_GROUP, i * BYTES_PER_GROUP + BYTES_PER_GROUP)
            // 4 bytes → niet-negatief Long (32 bits), mod 100000, links opgevuld naar 5 cijfers.
            val waarde = (((b[0].toLong() and 0xFF) shl 24)
                or ((b[1].toLong() and 0xFF) shl 16)
                or ((b[2].toLong() and 0xFF) shl 8)
                or (b[3].toLong() and 0xFF)) % 100000L
            // Values below 10000 are zero-padded, e.g. 342 becomes "00342", so every group is
            // exactly five characters.
            waarde.toString().padStart(DIGITS_PER_GROUP, '0')
        }
    }
}

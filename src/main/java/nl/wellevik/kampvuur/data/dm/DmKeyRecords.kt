package nl.wellevik.kampvuur.data.dm

import java.security.KeyPair
import java.security.PrivateKey
import java.util.Base64
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import nl.wellevik.kampvuur.data.dm.crypto.DmCrypto
import nl.wellevik.kampvuur.network.ApiConfig

/**
 * Bewaart en haalt versleutelde sleutelletsels.
 *
 * Alles wat opgeslagen moet worden — de eigen sleutelgeschiedenis en de
 * trust-on anchor-pinning — verloopt via een [DmKeyStorage]. Alle
 * json-be-/ontcijfering leeft hier op één plek, iedere backend levert
 * alleen ruwe strings.
 */
class DmKeyRecords internal constructor(
    private val storage: DmKeyStorage,
    private val json: Json = ApiConfig.json,
) {

    /** Sleutels die tot één specifiek lid op dit apparaat behoren. */
    fun voorLid(eigenLidId: Int): DmLidSleutels {
        // Migration runs on every call, but it is a no-op once the old slots are gone, so calling
        // voorLid repeatedly is cheap and idempotent.
        migreerOudeRecords(eigenLidId)
        return DmLidSleutels(eigenLidId)
    }

    private fun migreerOudeRecords(eigenLidId: Int) {
        migreer(KEY_OWN_HISTORY_OUD, ownHistoryKey(eigenLidId))
        migreer(KEY_PINNED_OUD, pinnedKey(eigenLidId))
    }

    /**
     * Moves one legacy slot into the per-member slot; an existing per-member value wins over the
     * legacy one, and the legacy slot is removed either way.
     */
    private fun migreer(oudeSleutel: String, nieuweSleutel: String) {
        val oud = storage.read(oudeSleutel) ?: return
        // Only copy when the new slot is empty, so a member who already has data is never
        // overwritten by unscoped legacy data.
        if (storage.read(nieuweSleutel) == null) {
            storage.write(nieuweSleutel, oud)
        }
        // Removing unconditionally means the first member opened after an upgrade claims the
        // legacy records; later members start empty.
        storage.remove(oudeSleutel)
    }

    /**
     * Alle DM-sleutels van één specifiek lid-id: de eigen sleutelhistorie en
     * de gepinde peer-sleutels staan elk in een eigen opslagslot per lid.
     *
     * Mutaties (`addOwnKey`, pinning) gaan stuk voor stuk door naar het
     * slot van dit lid.
     */
    inner class DmLidSleutels internal constructor(
        private val eigenLidId: Int,
    ) {

    /** Of er voor dit specifieke lid al een lokale DM-identiteit bestaat. */
    fun hasLocalIdentity(): Boolean = ownKeyHistory().isNotEmpty()

    // ── Eigen sleutelhistorie ───────────────────────────────────────────

    /** Alle eigen-sleutelversies van dit lid, in opslagvolgorde; leeg als de opslag onleesbaar is. */
    fun ownKeyHistory(): List<DmOwnKeyRecord> {
        val encoded = storage.read(ownHistoryKey(eigenLidId)) ?: return emptyList()
        // Corrupt or incompatible JSON yields an empty history instead of throwing, which makes
        // hasLocalIdentity report false for this member.
        return runCatching { json.decodeFromString<List<DmOwnKeyRecord>>(encoded) }
            .getOrElse { emptyList() }
    }

    /** De hoogste eigen-versie, of null als nog geen sleutel lokaal leeft. */
    fun currentVersion(): Int? = ownKeyHistory().maxOfOrNull { it.versie }

    /**
     * Het [KeyPair] van de hoofd-eigen-versie (= hoogste versie), of null
     * als nog niets is opgeslagen. Voor oudere versies: gebruik
     * [privateKeyForVersion].
     */
    fun currentKeyPair(): KeyPair? {
        // Picks the highest versie regardless of list order, since addOwnKey appends and
        // replaceOwnKey may store any order.
        val record = ownKeyHistory().maxByOrNull { it.versie } ?: return null
        return record.toKeyPair()
    }

    /**
     * De private key die bij [versie] hoort, of `null` als die niet meer
     * lokaal aanwezig is.
     */
    fun privateKeyForVersion(versie: Int): PrivateKey? {
        // If duplicate versies exist, the first in storage order is used here, while
        // currentKeyPair uses maxBy; addOwnKey keeps versies unique.
        val record = ownKeyHistory().firstOrNull { it.versie == versie } ?: return null
        return DmCrypto.decodePrivateKeyRaw(Base64.getDecoder().decode(record.privateKeyRawBase64))
    }

    /** Voegt [versie] toe (of overschrijft hem). */
    fun addOwnKey(versie: Int, keyPair: KeyPair) {
        val encoder = Base64.getEncoder()
        val record = DmOwnKeyRecord(
            versie = versie,
            privateKeyRawBase64 = encoder.encodeToString(DmCrypto.encodePrivateKeyRaw(keyPair.private)),
            publicKeyRawBase64 = encoder.encodeToString(DmCrypto.encodePublicKeyRaw(keyPair.public)),
        )
        // Dropping any record with the same versie before appending keeps versies unique; e.g.
        // history [1,2] plus versie 2 becomes [1,2'] with the new pair last.
        val nieuw = ownKeyHistory().filterNot { it.versie == versie } + record
        saveOwnKeyHistory(nieuw)
    }

    /** Vervangt de hele historie. */
    fun replaceOwnKeyHistory(records: List<DmOwnKeyRecord>) {
        saveOwnKeyHistory(records)
    }

    /**
     * Writes the whole list as one JSON blob, so each mutation is read-modify-write and concurrent
     * writers can lose each other's changes.
     */
    private fun saveOwnKeyHistory(records: List<DmOwnKeyRecord>) {
        storage.write(ownHistoryKey(eigenLidId), json.encodeToString(records))
    }

    // ── Trust-on pinning van peer public keys ───────────────────────────

    private fun pinnedKeys(): List<DmPinnedKey> {
        val encoded = storage.read(pinnedKey(eigenLidId)) ?: return emptyList()
        // An unreadable pin list is treated as no pins, so every peer is pinned again on first
        // use.
        return runCatching { json.decodeFromString<List<DmPinnedKey>>(encoded) }
            .getOrElse { emptyList() }
    }

    private fun savePinnedKeys(keys: List<DmPinnedKey>) {
        storage.write(pinnedKey(eigenLidId), json.encodeToString(keys))
    }

    /**
     * Pins are unique per memberId because every write filters the old entry out first.
     */
    fun pinnedKeyFor(memberId: Int): DmPinnedKey? = pinnedKeys().firstOrNull { it.memberId == memberId }

    /**
     * Slaat [publicKeyRawBase64] voor [memberId] op (trust-on-first-use)
     * en vervangt daarbij een eventuele eerdere pin. Retourneert `true`
     * als er al een andere versie gepind stond, zodat de caller kan
     * loggen/een waarschuwing kan tonen.
     */
    fun pinOrDetectChange(memberId: Int, versie: Int, publicKeyRawBase64: String): Boolean {
        val bestaande = pinnedKeyFor(memberId)
        // Both the versie and the key bytes are compared, so a different key under the same versie
        // is also reported as a change.
        val gewijzigd = bestaande != null &&
            (bestaande.versie != versie || bestaande.publicKeyRawBase64 != publicKeyRawBase64)
        // The new pin is always stored, even when a change was detected, so the warning is
        // returned but the new key becomes trusted.
        val nieuw = pinnedKeys().filterNot { it.memberId == memberId } +
            DmPinnedKey(memberId = memberId, versie = versie, publicKeyRawBase64 = publicKeyRawBase64)
        savePinnedKeys(nieuw)
        return gewijzigd
    }

    /**
     * Controleert of [versie] en [publicKeyRawBase64] voor [memberId] een afwijking ten opzichte
     * van de eerder vastgelegde pin betekenen — zonder die pin te wijzigen.
     */
    fun isSleutelGewijzigd(memberId: Int, versie: Int, publicKeyRawBase64: String): Boolean =
        pinnedKeyFor(memberId)?.let { it.versie != versie || it.publicKeyRawBase64 != publicKeyRawBase64 } ?: false

    /**
     * Vervangt de pin voor [memberId] door [versie] + [publicKeyRawBase64],
     * ongeacht de eerdere versie.
     */
    fun confirmPinnedKey(memberId: Int, versie: Int, publicKeyRawBase64: String) {
        // Same replace-and-append as pinOrDetectChange, without reporting whether anything
        // changed.
        val nieuw = pinnedKeys().filterNot { it.memberId == memberId } +
            DmPinnedKey(memberId = memberId, versie = versie, publicKeyRawBase64 = publicKeyRawBase64)
        savePinnedKeys(nieuw)
    }

    /** Wist de eigen sleutelhistorie en de pins van dit lid. */
    fun clearAll() {
        // Only this member's slots are removed; other members and the legacy slots stay untouched.
        storage.remove(ownHistoryKey(eigenLidId))
        storage.remove(pinnedKey(eigenLidId))
    }
    }

    /**
     * Slot names are per member by suffixing the id, e.g. member 7 uses "own_key_history_7" and
     * "pinned_keys_7".
     */
    companion object {
        /**
         * Legacy pre-mandant opslagslots. Nog bekend voor de
         * eenmalige migratie (zie [migreerOudeRecords]).
         */
        const val KEY_OWN_HISTORY_OUD: String = "own_key_history"
        const val KEY_PINNED_OUD: String = "pinned_keys"
        internal fun ownHistoryKey(eigenLidId: Int): String = "own_key_history_$eigenLidId"
        internal fun pinnedKey(eigenLidId: Int): String = "pinned_keys_$eigenLidId"
    }
}

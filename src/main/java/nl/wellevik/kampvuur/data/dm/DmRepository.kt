package nl.wellevik.kampvuur.data.dm

import java.security.KeyPair
import java.util.Base64

import nl.wellevik.kampvuur.data.dm.crypto.DmCrypto
import nl.wellevik.kampvuur.network.RetrofitApi

import android.content.ContentResolver
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri

import java.io.ByteArrayOutputStream

import kotlin.text.Charsets.UTF_8

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.withContext
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

import nl.wellevik.kampvuur.data.dm.cache.DmBerichtenCache
import nl.wellevik.kampvuur.data.dm.crypto.DmAttachmentCrypto
import nl.wellevik.kampvuur.data.dm.crypto.DmExifStripper
import nl.wellevik.kampvuur.data.dm.crypto.DmFingerprintCrypto
import nl.wellevik.kampvuur.data.dm.crypto.DmMessageCrypto
import nl.wellevik.kampvuur.data.dm.crypto.DmPairingCrypto
import nl.wellevik.kampvuur.data.dm.crypto.DmReactionCrypto
import nl.wellevik.kampvuur.data.dm.crypto.DmVaultCrypto
import nl.wellevik.kampvuur.data.dm.crypto.RecoveryCode
import nl.wellevik.kampvuur.data.session.SessionRepository
import nl.wellevik.kampvuur.data.session.SessionState
import nl.wellevik.kampvuur.data.util.ApiResult
import nl.wellevik.kampvuur.data.util.apiCall
import nl.wellevik.kampvuur.network.ApiConfig
import nl.wellevik.kampvuur.network.dto.DmGelezenIn
import nl.wellevik.kampvuur.network.dto.DmGelezenOut
import nl.wellevik.kampvuur.network.dto.DmGesprekOut
import nl.wellevik.kampvuur.network.dto.DmKoppelPakketIn
import nl.wellevik.kampvuur.network.dto.DmKoppelStartIn
import nl.wellevik.kampvuur.network.dto.DmLidSleutelsOut
import nl.wellevik.kampvuur.network.dto.DmMessagePayload
import nl.wellevik.kampvuur.network.dto.DmMessagePayloadAttachment
import nl.wellevik.kampvuur.network.dto.DmMijnStatusOut
import nl.wellevik.kampvuur.network.dto.DmBerichtIn
import nl.wellevik.kampvuur.network.dto.DmBerichtBewerkIn
import nl.wellevik.kampvuur.network.dto.DmBerichtOut
import nl.wellevik.kampvuur.network.dto.DmKluisIn
import nl.wellevik.kampvuur.network.dto.DmKluisOut
import nl.wellevik.kampvuur.network.dto.DmReactieOut
import nl.wellevik.kampvuur.network.dto.DmReactiePayload
import nl.wellevik.kampvuur.network.dto.DmSleutelIn
import nl.wellevik.kampvuur.network.dto.DmSleutelOut
import nl.wellevik.kampvuur.network.upload.trackedFilePart

import okhttp3.MediaType.Companion.toMediaTypeOrNull

/**
 * Welke eigen sleutels de kluis moet bewaren: de bestaande sleutelhistorie, plus de nieuw
 * aangemaakte sleutel als die is meegegeven.
 */
internal fun vaultBundleEntries(
    ownHistory: List<DmOwnKeyRecord>,
    nieuweSleutel: KeyPair? = null,
): List<VaultBundleEntry> =
    ownHistory.map { VaultBundleEntry(it.publicKeyRawBase64, it.privateKeyRawBase64) } +
        listOfNotNull(nieuweSleutel?.let {
            // The new key is appended after the whole history, so it is always the last entry.
            // With no new key, the history is returned unchanged, and empty history then gives an
            // empty list. Both halves are stored as Base64 of their raw encodings, matching the
            // strings copied from each history record.
            VaultBundleEntry(
                publiekeSleutel = Base64.getEncoder().encodeToString(DmCrypto.encodePublicKeyRaw(it.public)),
                privateSleutel = Base64.getEncoder().encodeToString(DmCrypto.encodePrivateKeyRaw(it.private)),
            )
        })

/** Het tijdstip om bij een bericht te tonen: verzendtijd uit de payload, anders de aanmaaktijd. */
fun DmDecryptedMessage.displayTimestamp(): String = when (this) {
    is DmDecryptedMessage.Readable -> payload.verzondenOp
    is DmDecryptedMessage.Unreadable -> raw.aangemaaktOp
    is DmDecryptedMessage.Deleted -> raw.aangemaaktOp
}

/** Het bewerkingstijdstip om te tonen, of null als het bericht niet bewerkt of verwijderd is. */
fun DmDecryptedMessage.displayEditedTimestamp(): String? = when (this) {
    is DmDecryptedMessage.Readable -> payload.bewerktOp ?: raw.bewerktOp
    is DmDecryptedMessage.Unreadable -> raw.bewerktOp
    is DmDecryptedMessage.Deleted -> null
}

/**
 * Repository voor DM-gesprekken tussen leden.
 *
 * High-level DM operations: key management, encrypted message send/receive.
 *
 * The server never sees plaintext DM content:
 * encryption happens on-device before upload, decryption happens on-device after download.
 */
class DmRepository(
    internal val api: RetrofitApi,
    private val keyStore: DmKeyStore,
    private val contentResolver: ContentResolver,
    private val sessionRepository: SessionRepository,
    /** Lokale cache van DM-gesprekken; optioneel. */
    private val berichtenCache: DmBerichtenCache? = null,
) {
    private val json: Json get() = ApiConfig.json

    /**
     * This is re-evaluated on each access rather than stored. It is `null` while nobody is logged
     * in, and every caller then takes its "no local key" path.
     */
    private val eigenSleutels: DmKeyRecords.DmLidSleutels? get() = huidigLidId()?.let { keyStore.voorLid(it) }

    /** Het lid waarvoor de caches hieronder gelden. */
    private var lidVanCache: Int? = null

    /** Het lid van de huidige sessie; bij een accountwissel worden de caches geleegd. */
    private fun huidigLidId(): Int? {
        val id = (sessionRepository.state.value as? SessionState.LoggedIn)?.member?.id
        // This check runs on every access to `eigenSleutels`, so any key lookup also notices an
        // account switch. When the logged-in member differs from the one the caches were filled
        // for, the key cache and the muted set are cleared before anything is returned. Logging
        // out gives `null`, which also counts as a switch.
        if (id != lidVanCache) {
            // Ander account: caches van de vorige sessie leegmaken.
            huidigeSleutelsCache = null
            _mutedConversationIds.value = emptySet()
            lidVanCache = id
        }
        return id
    }

    suspend fun getStatus(): ApiResult<DmMijnStatusOut> = apiCall { api.getDmStatus() }

    fun hasLocalIdentity(): Boolean = eigenSleutels?.hasLocalIdentity() == true

    /** Bereidt een nieuwe DM-identiteit voor — sleutel + herstelcode in geheugen, nog niet gepubliceerd. */
    fun prepareNewIdentity(): DmPendingIdentity = DmPendingIdentity(
        keyPair = DmCrypto.generateKeyPair(),
        recoveryCode = RecoveryCode.generate(),
    )

    /**
     * Publiceert de sleutel van [pending] op de server. Met [includeVault] wordt de sleutelgeschiedenis
     * bovendien in een beveiligde kluis gestuurd (versleuteld met de herstelcode) — vereist een herstelcode.
     */
    suspend fun publishIdentity(
        pending: DmPendingIdentity,
        includeVault: Boolean,
    ): ApiResult<DmLidSleutelsOut> {
        // The public key is sent as the raw-encoded point in standard Base64. Other members decode
        // it with the same `decodePublicKeyRaw`.
        val publicKeyB64 = Base64.getEncoder().encodeToString(DmCrypto.encodePublicKeyRaw(pending.keyPair.public))
        val kluis = if (includeVault) buildVaultIn(pending) else null
        val result = apiCall { api.postDmSleutel(DmSleutelIn(publicKeyB64, kluis)) }
        if (result is ApiResult.Success) {
            // Bewaar het nieuwe sleutelpaar lokaal onder de versie die de server toekende.
            result.value.huidige?.versie?.let { eigenSleutels?.addOwnKey(it, pending.keyPair) }
        }
        return result
    }

    /** Bouwt de versleutelde sleutelkluis van [pending] — alle eigen privé-sleuteldelen, incl. net-aangemaakt. */
    private suspend fun buildVaultIn(pending: DmPendingIdentity): DmKluisIn {
        // The history being built includes the freshly generated pair, which is not yet stored
        // locally. It is only added after the server assigns a version.
        val recordsWithNew = vaultBundleEntries(eigenSleutels?.ownKeyHistory().orEmpty(), pending.keyPair)
        val bundle = json.encodeToString(
            ListSerializer(VaultBundleEntry.serializer()), recordsWithNew,
        ).toByteArray(UTF_8)
        // Het afleiden van de kluissleutel is CPU-zwaar: naar Dispatchers.Default zodat de hoofd-thread niet
        // bevriest.
        val vault = withContext(Dispatchers.Default) { buildVaultInSealed(pending, bundle) }
        return DmKluisIn(
            ciphertext = Base64.getEncoder().encodeToString(vault.ciphertext),
            nonce = Base64.getEncoder().encodeToString(vault.nonce),
            salt = Base64.getEncoder().encodeToString(vault.salt),
            iteraties = vault.iterations,
            1,
        )
    }

    /**
     * Opent de sleutelkluis met de zojuist ingevoerde herstelcode en herstelt de eigen sleutelgeschiedenis.
     * Geeft `true` bij succes; `false` bij een verkeerde code of als er geen lokaal account is.
     */
    suspend fun openVaultAndRestore(
        recoveryCode: String,
        vault: DmKluisOut,
        ownKeyVersions: List<DmSleutelOut>,
    ): Boolean {
        // Without a logged-in member the vault is not even decoded.
        val store = eigenSleutels ?: return false
        val sealed = DmVaultCrypto.SealedVault(
            ciphertext = Base64.getDecoder().decode(vault.ciphertext),
            nonce = Base64.getDecoder().decode(vault.nonce),
            salt = Base64.getDecoder().decode(vault.salt),
            iterations = vault.iteraties,
        )
        // A wrong code or a tampered vault returns false before the local store is touched.
        val plaintext = try {
            // CPU-zwaar: naar Dispatchers.Default (zie [buildVaultIn]).
            withContext(Dispatchers.Default) { openVaultBundle(recoveryCode, sealed) }
        } catch (e: Exception) {
            // Verkeerde code of beschadigde kluis.
            return false
        }
        val restored = json.decodeFromString(
            ListSerializer(VaultBundleEntry.serializer()),
            plaintext.toString(UTF_8),
        )
        val versionByPublicKey = ownKeyVersions.associate { it.publiekeSleutel to it.versie }
        // Restored entries whose public key matches no version the server lists are dropped. Only
        // keys the server still knows get a version number.
        val records = restored.mapNotNull { entry ->
            versionByPublicKey[entry.publiekeSleutel]?.let { version ->
                DmOwnKeyRecord(version, entry.privateSleutel, entry.publiekeSleutel)
            }
        }
        // The local history is replaced, not merged, so keys that exist only locally and are
        // missing from the restored list are lost.
        store.replaceOwnKeyHistory(records)
        return true
    }

    /** Haalt de sleutelkluis van het eigen lid op. */
    suspend fun getVault(): ApiResult<DmKluisOut> = apiCall { api.getDmKluis() }

    /** Wist de server-kluis. Geschiedenis blijft bruikbaar op dit apparaat. */
    suspend fun deleteVault(): ApiResult<nl.wellevik.kampvuur.network.dto.OkResponse> =
        apiCall { api.deleteDmKluis() }

    /**
     * Maakt een nieuwe herstelcode en herbouwt de kluis met alle eigen sleutelversies, lokaal versleuteld met
     * die code; de nieuwe kluis wordt op de server bewaard. Geeft de nieuwe herstelcode en de kluis terug.
     */
    suspend fun createNewRecoveryCode(): ApiResult<Pair<String, DmKluisOut>> {
        val code = RecoveryCode.generate()
        val bundle = json.encodeToString(
            ListSerializer(VaultBundleEntry.serializer()),
            vaultBundleEntries(eigenSleutels?.ownKeyHistory().orEmpty()),
        ).toByteArray(UTF_8)
        // CPU-zwaar: naar Dispatchers.Default (zie [buildVaultIn]).
        val vault = withContext(Dispatchers.Default) { createNewRecoveryCodeSealed(code, bundle) }
        val sealed = DmKluisIn(
            ciphertext = Base64.getEncoder().encodeToString(vault.ciphertext),
            nonce = Base64.getEncoder().encodeToString(vault.nonce),
            salt = Base64.getEncoder().encodeToString(vault.salt),
            iteraties = vault.iterations,
            1,
        )
        // The new code is returned only if the server stored the vault. On failure the code is
        // discarded and the previous vault stays in place on the server.
        return when (val r = apiCall { putNewRecoveryCode(sealed) }) {
            is ApiResult.Success -> ApiResult.Success(code to r.value)
            is ApiResult.Failure -> r
        }
    }

    suspend fun getAllKeys(): ApiResult<List<DmSleutelOut>> = apiCall { api.getDmSleutels() }

    suspend fun getKeysFor(memberId: Int): ApiResult<DmLidSleutelsOut> =
        apiCall { api.getDmSleutelsVoorLid(memberId) }

    // region Koppelen van apparaten

    /**
     * Nieuw apparaat: genereer een eenmalig sleutelpaar, meld de publieke sleutel aan bij de server en
     * geef de koppelsessie terug.
     */
    suspend fun startPairingAsNewDevice(): ApiResult<DmPairingNewDeviceSession> {
        val e1 = DmCrypto.generateKeyPair()
        val rawE1 = DmCrypto.encodePublicKeyRaw(e1.public)
        return when (val r = apiCall {
            // Encoding happens inside the `apiCall` block, so an exception thrown here is handled
            // by `apiCall` like a request error.
            val b64 = Base64.getEncoder().encodeToString(rawE1)
            api.postDmKoppeling(DmKoppelStartIn(b64))
        }) {
            is ApiResult.Success -> ApiResult.Success(
                DmPairingNewDeviceSession(
                    koppelId = r.value.koppelId,
                    geldigSeconden = r.value.geldigSeconden,
                    oneTimeKeyPair = e1,
                )
            )
            is ApiResult.Failure -> r
        }
    }

    /** Nieuw apparaat vraagt de koppelstatus op. */
    suspend fun pollPairingStatus(koppelId: String): ApiResult<nl.wellevik.kampvuur.network.dto.DmKoppelStatusOut> =
        apiCall { api.getDmKoppelStatus(koppelId) }

    /**
     * Nieuw apparaat berekent de bevestigingscode uit het gedeelde geheim met de publieke sleutel van het
     * oude apparaat, om te vergelijken met wat het oude apparaat toont.
     */
    fun confirmationCodeForNewDevice(
        session: DmPairingNewDeviceSession,
        oldDevicePublicKeyRaw: ByteArray,
    ): String {
        val gedeeld = DmCrypto.ecdh(session.oneTimeKeyPair.private, DmCrypto.decodePublicKeyRaw(oldDevicePublicKeyRaw))
        return DmPairingCrypto.confirmationCode(gedeeld)
    }

    /**
     * Nieuw apparaat ontvangt het pakket van de oude — ontsleutel en persisteer de geschiedenis.
     */
    fun completePairingAsNewDevice(
        session: DmPairingNewDeviceSession,
        status: nl.wellevik.kampvuur.network.dto.DmKoppelStatusOut,
    ): Boolean {
        // A status without sender key, ciphertext or nonce means the old device has not responded
        // yet, and this returns false.
        val afzenderKey = status.afzenderSleutel ?: return false
        val ciphertext = status.ciphertext ?: return false
        val nonce = status.nonce ?: return false
        return try {
            val e2 = DmCrypto.decodePublicKeyRaw(Base64.getDecoder().decode(afzenderKey))
            val secret = DmCrypto.ecdh(session.oneTimeKeyPair.private, e2)
            val key = DmPairingCrypto.packetKey(secret)
            val plain = DmPairingCrypto.openKeyBundle(
                key,
                Base64.getDecoder().decode(nonce),
                Base64.getDecoder().decode(ciphertext),
            )
            val records = json.decodeFromString(
                ListSerializer(DmOwnKeyRecord.serializer()),
                plain.toString(UTF_8),
            )
            // The store is checked only after decryption, and `return false` here exits the whole
            // function from inside the `try`.
            val store = eigenSleutels ?: return false
            // This replaces the new device's entire own-key history with the received bundle.
            store.replaceOwnKeyHistory(records)
            true
        } catch (e: Exception) {
            false
        }
    }

    /**
     * Oud apparaat scant de QR van het nieuwe. Genereert e2, berekent gedeelde, cijfer voor de UI-toon,
     * en bouwt het versleutelde sleutelpakket.
     *
     * Aanroeper moet de bevestigingscode aan de gebruiker tonen EN wachten totdat die visueel matched
     * met wat het nieuwe apparaat laat zien, vóór [submitOldDeviceResponse].
     */
    fun prepareOldDeviceResponse(
        koppelId: String,
        newDevicePublicKeyRaw: ByteArray,
    ): DmPairingOldDeviceSession {
        val e2 = DmCrypto.generateKeyPair()
        val gedeeld = DmCrypto.ecdh(e2.private, DmCrypto.decodePublicKeyRaw(newDevicePublicKeyRaw))
        // With no local identity, an empty history is sealed and sent.
        val history = eigenSleutels?.ownKeyHistory().orEmpty()
        val bundle = json.encodeToString(
            ListSerializer(DmOwnKeyRecord.serializer()),
            history,
        ).toByteArray(UTF_8)
        val key = DmPairingCrypto.packetKey(gedeeld)
        val sealed = DmPairingCrypto.sealKeyBundle(key, bundle)
        // The confirmation code and the packet key both derive from the same shared secret. A
        // matching code on both screens shows that both devices hold that secret.
        return DmPairingOldDeviceSession(
            koppelId = koppelId,
            oneTimeKeyPair = e2,
            confirmationCode = DmPairingCrypto.confirmationCode(gedeeld),
            ciphertext = sealed.ciphertext,
            nonce = sealed.nonce,
        )
    }

    /** Oud apparaat POST de payload. */
    suspend fun submitOldDeviceResponse(session: DmPairingOldDeviceSession): ApiResult<nl.wellevik.kampvuur.network.dto.OkResponse> =
        apiCall {
            api.postDmKoppelSleutel(
                koppelId = session.koppelId,
                body = DmKoppelPakketIn(
                    ciphertext = Base64.getEncoder().encodeToString(session.ciphertext),
                    nonce = Base64.getEncoder().encodeToString(session.nonce),
                    afzenderSleutel = Base64.getEncoder().encodeToString(
                        DmCrypto.encodePublicKeyRaw(session.oneTimeKeyPair.public)
                    ),
                ),
            )
        }

    suspend fun cancelPairing(koppelId: String): ApiResult<nl.wellevik.kampvuur.network.dto.OkResponse> =
        apiCall { api.deleteDmKoppeling(koppelId) }

    // endregion

    suspend fun getConversations(): ApiResult<List<DmGesprekOut>> {
        val result = apiCall { api.getDmGesprekken() }
        // Houd meteen de set gedempte gesprekken bij.
        (result as? ApiResult.Success)?.let {
            // The muted set is fully replaced from the server list, keyed by the other member's
            // id. It is left untouched on failure.
            _mutedConversationIds.value = it.value.filter { g -> g.gedempt }.map { g -> g.memberId }.toSet()
        }
        return result
    }

    /**
     * Cache van de huidige DM-sleutel per lid (memberId → [DmSleutelOut]); geleegd bij een accountwissel.
     */
    private var huidigeSleutelsCache: Map<Int, nl.wellevik.kampvuur.network.dto.DmSleutelOut>? = null

    private suspend fun huidigeSleutels(
        gevraagdeLeden: Set<Int>,
        forceer: Boolean = false,
    ): Map<Int, nl.wellevik.kampvuur.network.dto.DmSleutelOut> {
        // Gebruik de cache alleen als die een sleutel bevat voor elk gevraagd lid.
        val cached = huidigeSleutelsCache
        // A cached map is reused only when it holds an entry for every requested member. One
        // missing member causes a full refetch of all keys. `forceer` skips the cache even when it
        // is complete.
        if (!forceer && cached != null && gevraagdeLeden.all { it in cached }) return cached
        val result = getAllKeys()
        if (result is ApiResult.Success) {
            // The whole cache is replaced, not merged, keyed by `memberId`. If the server sends
            // two entries for one member, the later one wins.
            huidigeSleutelsCache = result.value.associateBy { it.memberId }
        }
        // If the fetch fails, the previous cache is returned unchanged, however stale. With no
        // earlier cache the result is an empty map. Callers then see every member as keyless
        // rather than getting an error.
        return huidigeSleutelsCache ?: emptyMap()
    }

    /**
     * Ontsleutel het voorproefje (laatste bericht) van elk gesprek, voor het gespreksoverzicht, en bepaal
     * van welke leden de sleutel gewijzigd is.
     *
     * Aanroeper levert de laatste bericht per gesprek:  memberId → rauwe [DmBerichtOut].
     */
    suspend fun ontsleutelVoorproefjes(
        myMemberId: Int,
        laatsteBerichten: Map<Int, DmBerichtOut>,
    ): DmVoorproefjeUitkomst {
        // This returns an empty outcome without any network call when there is nothing to preview
        // or no local identity.
        if (laatsteBerichten.isEmpty() || !hasLocalIdentity()) return DmVoorproefjeUitkomst()

        var sleutels = huidigeSleutels(laatsteBerichten.keys)
        var result = ontsleutelMet(myMemberId, laatsteBerichten, sleutels)

        // Onleesbare voorproefjes: sleutels opnieuw ophalen en alleen die gesprekken nog eens proberen.
        val onleesbaar = result.filterValues { it is DmDecryptedMessage.Unreadable }.keys
        if (onleesbaar.isNotEmpty()) {
            // The forced refetch also replaces `sleutels`, so the key-change check below uses the
            // fresh keys.
            sleutels = huidigeSleutels(onleesbaar, forceer = true)
            // Map `+` overwrites the first attempt's entries for the retried members only.
            // Previews that were already readable keep their first result.
            result = result + ontsleutelMet(
                myMemberId, laatsteBerichten.filterKeys { it in onleesbaar }, sleutels,
            )
        }

        // Leden van wie de huidige sleutelversie als gewijzigd geldt.
        val gewijzigd = laatsteBerichten.keys.filter { lid ->
            val sleutel = sleutels[lid] ?: return@filter false
            // Members without a known key are never reported as changed. Missing local identity
            // also yields false.
            eigenSleutels?.isSleutelGewijzigd(lid, sleutel.versie, sleutel.publiekeSleutel) == true
        }.toSet()

        return DmVoorproefjeUitkomst(result, gewijzigd)
    }

    private fun ontsleutelMet(
        myMemberId: Int,
        berichten: Map<Int, DmBerichtOut>,
        sleutels: Map<Int, nl.wellevik.kampvuur.network.dto.DmSleutelOut>,
    ): Map<Int, DmDecryptedMessage> = berichten.mapValues { (lid, bericht) ->
        decryptOne(myMemberId, lid, bericht, sleutels[lid]?.let { mapOf(it.versie to it) } ?: emptyMap())
    }

    /** Ids van de gesprekken die gedempt zijn. */
    private val _mutedConversationIds = kotlinx.coroutines.flow.MutableStateFlow<Set<Int>>(emptySet())

    /** Alleen-lezen weergave van de gedempte gesprekken. */
    val mutedConversationIds: kotlinx.coroutines.flow.StateFlow<Set<Int>> = _mutedConversationIds.asStateFlow()

    /** Dempt een gesprek (of heft dat op) en werkt de set gedempte gesprekken bij. */
    suspend fun setMuted(
        memberId: Int,
        muted: Boolean,
    ): nl.wellevik.kampvuur.data.util.ApiResult<nl.wellevik.kampvuur.network.dto.DmDempingDto> {
        val r = apiCall { api.putDmDemping(memberId, nl.wellevik.kampvuur.network.dto.DmDempingDto(muted)) }
        // The local set changes only after the server accepts the change. Adding an
        // already-present id or removing an absent one is a no-op.
        if (r is nl.wellevik.kampvuur.data.util.ApiResult.Success) {
            _mutedConversationIds.value =
                if (muted) _mutedConversationIds.value + memberId else _mutedConversationIds.value - memberId
        }
        return r
    }

    /**
     * Haal de berichten van een gesprek op, ontzegel versleutelde naar menselijke tekst.
     *
     * Array-volgorde blijft die van de server.
     */
    suspend fun getDecryptedMessages(
        myMemberId: Int,
        otherMemberId: Int,
        beforeId: Int? = null,
        count: Int? = null,
    ): ApiResult<List<DmDecryptedMessage>> {
        val messagesResult = apiCall { api.getDmBerichten(otherMemberId, beforeId, count) }
        if (messagesResult is ApiResult.Failure) return messagesResult
        // This cast cannot fail because the `Failure` case has already returned.
        val messages = (messagesResult as ApiResult.Success).value

        val theirKeysResult = getKeysFor(otherMemberId)
        // If fetching their keys fails, decryption still goes ahead with no keys, and every
        // non-deleted message that gets past our own key lookup becomes `Unreadable` instead of
        // the call failing.
        val theirKeys = (theirKeysResult as? ApiResult.Success)?.value?.geschiedenis.orEmpty()

        // Alleen de eerste pagina (geen [beforeId]) wordt lokaal gecachet; oudere pagina's niet.
        if (beforeId == null) {
            // The cache is written before decryption, with the raw encrypted messages and the
            // other side's key history. A later open can then decrypt offline.
            berichtenCache?.bewaar(myMemberId, otherMemberId, messages, theirKeys)
        }
        return ApiResult.Success(decryptAll(myMemberId, otherMemberId, messages, theirKeys))
    }

    /**
     * De eerder gecachede (versleutelde) berichten van dit gesprek, ontcijferd, voor direct bij openen.
     * Een lege lijst als er niets bewaard is; verse berichten komen via [getDecryptedMessages].
     */
    suspend fun getCachedDecryptedMessages(
        myMemberId: Int,
        otherMemberId: Int,
    ): List<DmDecryptedMessage> {
        // No cache configured and nothing stored both give an empty list.
        val inhoud = berichtenCache?.lees(myMemberId, otherMemberId) ?: return emptyList()
        return decryptAll(myMemberId, otherMemberId, inhoud.berichten, inhoud.sleutelsVanDeAnder)
    }

    /** Wis de lokale DM-gesprekscache. */
    suspend fun wisBerichtenCache() {
        berichtenCache?.wisAlles()
    }

    private fun decryptAll(
        myMemberId: Int,
        otherMemberId: Int,
        rawMessages: List<DmBerichtOut>,
        theirKeys: List<nl.wellevik.kampvuur.network.dto.DmSleutelOut>,
    ): List<DmDecryptedMessage> {
        val theirKeysByVersion = theirKeys.associateBy { it.versie }
        return rawMessages.map { msg -> decryptOne(myMemberId, otherMemberId, msg, theirKeysByVersion) }
    }

    private fun decryptOne(
        myMemberId: Int,
        otherMemberId: Int,
        msg: DmBerichtOut,
        theirKeysByVersion: Map<Int, nl.wellevik.kampvuur.network.dto.DmSleutelOut>,
    ): DmDecryptedMessage {
        // Deleted messages are returned before any key lookup. They never become `Unreadable`
        // because keys are missing.
        if (msg.verwijderdOp != null) return DmDecryptedMessage.Deleted(msg)

        // Welke sleutelversie van wie geldt, hangt af van of wij de afzender zijn.
        val isMine = msg.afzenderId == myMemberId
        // If we sent the message, our key is the sender version and theirs is the recipient
        // version; otherwise the two swap. For example, with me as member 7, a message from 7 with
        // sender version 3 and recipient version 5 needs my private key v3 and their public key
        // v5.
        val myVersion = if (isMine) msg.afzenderSleutelVersie else msg.ontvangerSleutelVersie
        val otherVersion = if (isMine) msg.ontvangerSleutelVersie else msg.afzenderSleutelVersie

        val myPrivateKey = eigenSleutels?.privateKeyForVersion(myVersion)
        if (myPrivateKey == null) {
            return DmDecryptedMessage.Unreadable(msg, "Je hebt deze sleutelversie niet (meer) — kan niet ontsleuteld worden")
        }
        val otherKey = theirKeysByVersion[otherVersion]
            ?: return DmDecryptedMessage.Unreadable(msg, "Sleutel van de ander niet gevonden")
        val otherPublicKeyB64 = otherKey.publiekeSleutel
            ?: return DmDecryptedMessage.Unreadable(msg, "Sleutel van de ander niet gevonden")

        // Any Base64, crypto or JSON error turns into a generic `Unreadable`, so one bad message
        // never fails the whole list.
        return try {
            val otherPublicKeyRaw = Base64.getDecoder().decode(otherPublicKeyB64)
            val plaintext = DmMessageCrypto.decrypt(
                myPrivateKey = myPrivateKey,
                myMemberId = myMemberId,
                theirPublicKeyRaw = otherPublicKeyRaw,
                theirMemberId = otherMemberId,
                senderMemberId = msg.afzenderId,
                clientMessageId = msg.clientBerichtId,
                ciphertext = Base64.getDecoder().decode(msg.ciphertext),
                nonce = Base64.getDecoder().decode(msg.nonce),
            )
            // The JSON payload is decoded only after decryption succeeds; a malformed payload is
            // also reported as `Unreadable`.
            val payload = json.decodeFromString(DmMessagePayload.serializer(), plaintext.toString(UTF_8))
            // Reacties die niet te ontsleutelen zijn worden overgeslagen.
            val reacties = msg.reacties.mapNotNull { dto ->
                decryptReaction(myMemberId, otherMemberId, msg, myPrivateKey, otherPublicKeyB64, dto)
            }
            DmDecryptedMessage.Readable(msg, payload, reacties)
        } catch (e: Exception) {
            // Ontsleutel- of decodeerfout.
            DmDecryptedMessage.Unreadable(msg, "Kan niet ontsleuteld worden")
        }
    }

    /**
     * Ontsleutel één reactie. `null` als dat niet lukt.
     */
    private fun decryptReaction(
        myMemberId: Int,
        otherMemberId: Int,
        message: DmBerichtOut,
        myPrivateKey: java.security.PrivateKey,
        theirPublicKeyB64: String,
        reactie: DmReactieOut,
    ): DmDecryptedReaction? = try {
        val theirPublicKeyRaw = Base64.getDecoder().decode(theirPublicKeyB64)
        val plaintext = DmReactionCrypto.decrypt(
            myPrivateKey = myPrivateKey,
            myMemberId = myMemberId,
            theirPublicKeyRaw = theirPublicKeyRaw,
            theirMemberId = otherMemberId,
            actorMemberId = reactie.memberId,
            clientMessageId = message.clientBerichtId,
            clientReactieId = reactie.clientReactieId,
            ciphertext = Base64.getDecoder().decode(reactie.ciphertext),
            nonce = Base64.getDecoder().decode(reactie.nonce),
        )
        val payload = json.decodeFromString(DmReactiePayload.serializer(), plaintext.toString(UTF_8))
        DmDecryptedReaction(reactie.id, reactie.memberId, reactie.clientReactieId, payload.emoji, payload.gezetOp)
    } catch (e: Exception) {
        null
    }

    /**
     * Versleutelt een tekstbericht (met optioneel antwoord-op en optionele bijlage-referentie) en
     * post dat naar [otherMemberId].
     */
    suspend fun sendTextMessage(
        myMemberId: Int,
        otherMemberId: Int,
        clientMessageId: String,
        text: String,
        replyToClientMessageId: String? = null,
        attachment: DmAttachmentUploadResult? = null,
        attachmentFilename: String? = null,
    ): ApiResult<DmSentMessage> {
        // Eigen versie ophalen + overeenkomstige privé-sleutel. Zonder paar kunnen we niet sturen.
        val myKeys = eigenSleutels
        val myVersion = myKeys?.currentVersion()
        // `eigenSleutels` is read again here. If the session changed since the line above, the
        // version and the private key could come from different members.
        val myPrivate = myVersion?.let { eigenSleutels?.privateKeyForVersion(it) }
        // Sending needs both a current version and its private key. Without them the call fails
        // before any network request.
        if (myVersion == null || myPrivate == null) {
            return ApiResult.Failure(null, "Geen lokale sleutel op dit apparaat", false)
        }

        val theirKeysResult = getKeysFor(otherMemberId)
        if (theirKeysResult is ApiResult.Failure) return theirKeysResult
        val theirKeys = (theirKeysResult as ApiResult.Success).value
        // The literal 409 marks a recipient without keys, since no HTTP response exists at this
        // point.
        val theirCurrent = theirKeys.huidige
            ?: return ApiResult.Failure(409, "Deze persoon heeft nog geen privéberichten ingesteld", false)

        val attachmentDto = attachment?.let {
            DmMessagePayloadAttachment(
                naam = attachmentFilename ?: "bestand",
                type = it.mimeType,
                breedte = it.width,
                hoogte = it.height,
                sleutel = Base64.getEncoder().encodeToString(it.fileKey),
                blokken = it.blockCount,
                null,
            )
        }
        val payload = DmMessagePayload(
            tekst = text,
            verzondenOp = java.time.Instant.now().toString(),
            antwoordOp = replyToClientMessageId,
            bijlage = attachmentDto,
        )
        val payloadBytes = json.encodeToString(payload).toByteArray(UTF_8)

        val theirPublicRaw = Base64.getDecoder().decode(theirCurrent.publiekeSleutel)
        val sealed = DmMessageCrypto.encrypt(
            myPrivateKey = myPrivate,
            myMemberId = myMemberId,
            theirPublicKeyRaw = theirPublicRaw,
            theirMemberId = otherMemberId,
            senderMemberId = myMemberId,
            clientMessageId = clientMessageId,
            payloadPlaintext = payloadBytes,
        )

        val msg = DmBerichtIn(
            clientBerichtId = clientMessageId,
            ciphertext = Base64.getEncoder().encodeToString(sealed.ciphertext),
            nonce = Base64.getEncoder().encodeToString(sealed.nonce),
            envelop = 1,
            afzenderSleutelVersie = myVersion,
            ontvangerSleutelVersie = theirCurrent.versie,
            bijlageId = attachment?.bijlageId,
        )

        return when (val r = apiCall { api.postDmBericht(otherMemberId, msg) }) {
            is ApiResult.Success -> ApiResult.Success(DmSentMessage(r.value, payload.verzondenOp))
            is ApiResult.Failure -> r
        }
    }

    /** True als de huidige sleutel van [otherMemberId] gewijzigd is ten opzichte van de vastgepinde. */
    suspend fun checkKeyChangeAndPin(otherMemberId: Int): ApiResult<Boolean> {
        val result = getKeysFor(otherMemberId)
        if (result is ApiResult.Failure) return result
        val current = (result as ApiResult.Success).value.huidige
            ?: return ApiResult.Success(false)
        return ApiResult.Success(
            eigenSleutels?.pinOrDetectChange(otherMemberId, current.versie, current.publiekeSleutel) ?: false,
        )
    }

    /** Compute the fingerprint both sides see — for out-of-band verification. */
    suspend fun getFingerprint(myMemberId: Int, otherMemberId: Int): ApiResult<String> {
        val mine = eigenSleutels?.currentKeyPair()
            ?: return ApiResult.Failure(null, "Geen lokale sleutel op dit apparaat", false)
        val theirsResult = getKeysFor(otherMemberId)
        if (theirsResult is ApiResult.Failure) return theirsResult
        val theirs = (theirsResult as ApiResult.Success).value.huidige
            ?: return ApiResult.Failure(409, "Deze persoon heeft geen sleutel", false)
        val fp = DmFingerprintCrypto.fingerprint(
            memberIdA = myMemberId,
            publicKeyRawA = DmCrypto.encodePublicKeyRaw(mine.public),
            memberIdB = otherMemberId,
            publicKeyRawB = Base64.getDecoder().decode(theirs.publiekeSleutel),
        )
        return ApiResult.Success(fp)
    }

    suspend fun markRead(memberId: Int, untilMessageId: Int): ApiResult<DmGelezenOut> =
        apiCall { api.postDmGelezen(memberId, DmGelezenIn(untilMessageId)) }

    suspend fun deleteMessage(messageId: Int): ApiResult<nl.wellevik.kampvuur.network.dto.DmBerichtOut> =
        apiCall { api.deleteDmBericht(messageId) }

    /**
     * Bewerkt een eigen tekstbericht: ontsleutelde, bewerkte payload versleuteld terugzetten bij dezelfde
     * client_bericht_id op dezelfde sleutelversies. Vereist dat we de sleutelversies van het ORIGINELE bericht
     * nog hebben. Geeft het bijgewerkte bericht terug.
     */
    suspend fun editMessage(
        myMemberId: Int,
        otherMemberId: Int,
        original: DmDecryptedMessage.Readable,
        newText: String,
    ): ApiResult<DmDecryptedMessage.Readable> {
        val raw = original.raw
        if (raw.afzenderId != myMemberId) return ApiResult.Failure(null, "Alleen je eigen bericht", false)
        val myPrivate = eigenSleutels?.privateKeyForVersion(raw.afzenderSleutelVersie)
            ?: return ApiResult.Failure(null, "Je hebt de sleutelversie van dit bericht niet meer op dit apparaat — bewerken kan hier niet", false)
        // De sleutel van de ander op de versie waarmee we destijds versleuteld hebben: onze eigen sleutel
        // blijft dezelfde, dus een verse re-zegel moet dezelfde twee sleutels gebruiken.
        val theirKeysResult = getKeysFor(otherMemberId)
        if (theirKeysResult is ApiResult.Failure) return theirKeysResult
        // This looks up the exact recipient version of the original message, not their current
        // key. Resealing then uses the same key pair, so the other side decrypts with the versions
        // already stored on the message.
        val theirKeyVersion = (theirKeysResult as ApiResult.Success).value
            .geschiedenis.firstOrNull { it.versie == raw.ontvangerSleutelVersie }
            ?: return ApiResult.Failure(null, "Sleutel van de ander niet gevonden", false)

        // `copy` keeps the reply reference, attachment and original send time; only the text and
        // edit time change.
        val newPayload = original.payload.copy(tekst = newText, bewerktOp = java.time.Instant.now().toString())
        val payloadBytes = json.encodeToString(newPayload).toByteArray(UTF_8)
        val sealed = DmMessageCrypto.encrypt(
            myPrivateKey = myPrivate,
            myMemberId = myMemberId,
            theirPublicKeyRaw = Base64.getDecoder().decode(theirKeyVersion.publiekeSleutel),
            theirMemberId = otherMemberId,
            senderMemberId = raw.afzenderId,
            clientMessageId = raw.clientBerichtId,
            payloadPlaintext = payloadBytes,
        )
        val edit = DmBerichtBewerkIn(
            ciphertext = Base64.getEncoder().encodeToString(sealed.ciphertext),
            nonce = Base64.getEncoder().encodeToString(sealed.nonce),
        )
        return when (val r = apiCall { api.editDmBericht(raw.id, edit) }) {
            is ApiResult.Success -> ApiResult.Success(
                DmDecryptedMessage.Readable(r.value, newPayload, original.reactions),
            )
            is ApiResult.Failure -> r
        }
    }

    /** Sleutels voor ontsleuteling/versleuteling van reacties op [raw]: (eigen priv, andere pub). */
    private suspend fun resolveKeysForMessage(
        myMemberId: Int,
        otherMemberId: Int,
        raw: DmBerichtOut,
    ): Pair<java.security.PrivateKey, nl.wellevik.kampvuur.network.dto.DmSleutelOut>? {
        val isMine = raw.afzenderId == myMemberId
        val myVersion = if (isMine) raw.afzenderSleutelVersie else raw.ontvangerSleutelVersie
        val otherVersion = if (isMine) raw.ontvangerSleutelVersie else raw.afzenderSleutelVersie
        val myPrivate = eigenSleutels?.privateKeyForVersion(myVersion) ?: return null
        // A failed key fetch is treated the same as a missing version, and yields `null`.
        val otherKey = (getKeysFor(otherMemberId) as? ApiResult.Success)
            ?.value?.geschiedenis?.firstOrNull { it.versie == otherVersion } ?: return null
        return myPrivate to otherKey
    }

    /**
     * Zet een versleutelde emoji-reactie op [message]. Geeft het bijgewerkte bericht terug.
     */
    suspend fun setReaction(
        myMemberId: Int,
        otherMemberId: Int,
        message: DmBerichtOut,
        emoji: String,
    ): ApiResult<DmBerichtOut> {
        val keys = resolveKeysForMessage(myMemberId, otherMemberId, message) ?: return ApiResult.Failure(
            null, "Je hebt de sleutelversie van dit bericht niet meer op dit apparaat — reageren kan hier niet", false,
        )
        val (myPrivate, otherKey) = keys
        // Elke reactie krijgt een eigen, nieuwe client_reactie_id.
        val reactionClientId = java.util.UUID.randomUUID().toString()
        val payload = nl.wellevik.kampvuur.network.dto.DmReactiePayload(
            emoji = emoji, gezetOp = java.time.Instant.now().toString(),
        )
        val payloadBytes = json.encodeToString(payload).toByteArray(UTF_8)
        val sealed = DmReactionCrypto.encrypt(
            myPrivateKey = myPrivate,
            myMemberId = myMemberId,
            theirPublicKeyRaw = Base64.getDecoder().decode(otherKey.publiekeSleutel),
            theirMemberId = otherMemberId,
            actorMemberId = myMemberId,
            clientMessageId = message.clientBerichtId,
            clientReactieId = reactionClientId,
            payloadPlaintext = payloadBytes,
        )
        val dto = nl.wellevik.kampvuur.network.dto.DmReactieIn(
            clientReactieId = reactionClientId,
            ciphertext = Base64.getEncoder().encodeToString(sealed.ciphertext),
            nonce = Base64.getEncoder().encodeToString(sealed.nonce),
            envelop = 1,
        )
        return apiCall { setReactionCall(message, dto) }
    }

    /** Verwijdert je eigen reactie ([clientReactieId]) op [messageId]. */
    suspend fun removeReaction(messageId: Int, clientReactieId: String): ApiResult<DmBerichtOut> =
        apiCall { api.deleteDmReactie(messageId, clientReactieId) }

    /** Ontsleutel alle reacties op [message]. */
    suspend fun decryptReactions(
        myMemberId: Int,
        otherMemberId: Int,
        message: DmBerichtOut,
    ): List<DmDecryptedReaction> {
        // If keys cannot be resolved, there are no reactions rather than an error.
        val (myPrivate, otherKey) = resolveKeysForMessage(myMemberId, otherMemberId, message) ?: return emptyList()
        return message.reacties.mapNotNull { dto ->
            decryptReaction(myMemberId, otherMemberId, message, myPrivate, otherKey.publiekeSleutel, dto)
        }
    }

    /** Ontsleutel één binnengekomen reactie ([reactie]) op [message]. */
    suspend fun decryptSingleReaction(
        myMemberId: Int,
        otherMemberId: Int,
        message: DmBerichtOut,
        reactie: DmReactieOut,
    ): DmDecryptedReaction? {
        val (myPrivate, otherKey) = resolveKeysForMessage(myMemberId, otherMemberId, message) ?: return null
        return decryptReaction(myMemberId, otherMemberId, message, myPrivate, otherKey.publiekeSleutel, reactie)
    }

    /**
     * Leest een bestand-URI, haalt bij foto's de metadata weg, versleutelt het op het apparaat en uploadt
     * het versleutelde resultaat.
     */
    suspend fun prepareAndUploadAttachment(
        uri: Uri,
        filename: String,
        onProgress: ((Float) -> Unit)? = null,
    ): ApiResult<DmAttachmentUploadResult> = withContext(Dispatchers.IO) {
        // If the provider reports no type, the file is treated as generic binary, so no image
        // scrubbing is attempted.
        val mimeType = contentResolver.getType(uri) ?: "application/octet-stream"
        val raw = try {
            contentResolver.openInputStream(uri)?.use { it.readBytes() }
        } catch (e: Exception) {
            null
        } ?: return@withContext ApiResult.Failure(null, "Kon het bestand niet lezen", false)

        // 52_428_800 bytes is 50 × 1024 × 1024, checked after the whole file is already read into
        // memory.
        if (raw.size > 52_428_800L) {
            return@withContext ApiResult.Failure(413, "Bestand is groter dan 50 MB", false)
        }

        // Foto's eerst hun EXIF-metadata laten strippen.
        val scrubbed = stripExifIfPhoto(raw, mimeType)
        val dims = imageDimensions(scrubbed)

        val sealed = DmAttachmentCrypto.encrypt(scrubbed)

        // Upload: nonce-prefix vóór de ciphertext.
        val toUpload = sealed.noncePrefix + sealed.ciphertext
        val part = trackedFilePart(
            "bestand", filename, toUpload, "application/octet-stream".toMediaTypeOrNull(), onProgress,
        )

        when (val r = apiCall { uploadDmAttachment(part) }) {
            is ApiResult.Success -> ApiResult.Success(
                DmAttachmentUploadResult(
                    bijlageId = r.value.id,
                    fileKey = sealed.fileKey,
                    blockCount = sealed.blockCount,
                    mimeType = mimeType,
                    width = dims?.first,
                    height = dims?.second,
                ),
            )
            is ApiResult.Failure -> r
        }
    }

    /**
     * Download + ontsleutel een bijlage.
     */
    suspend fun downloadAndDecryptAttachment(
        attachmentId: Int,
        fileKey: ByteArray,
        blockCount: Int,
        onProgress: ((Float) -> Unit)? = null,
    ): ApiResult<ByteArray> = withContext(Dispatchers.IO) {
        downloadAndDecryptAttachment(fileKey, blockCount, attachmentId, onProgress)
    }

    private fun stripExifIfPhoto(bytes: ByteArray, mimeType: String): ByteArray {
        // JPEG: metadata-segmenten direct verwijderen, zonder opnieuw te coderen.
        if (DmExifStripper.isJpeg(bytes)) return DmExifStripper.stripJpegExif(bytes)
        // Andere afbeeldingen opnieuw coderen zonder metadata; lukt dat niet, dan het origineel houden.
        if (!mimeType.startsWith("image/")) return bytes
        // GIF en geanimeerde WebP ongewijzigd laten: opnieuw coderen houdt alleen het eerste beeld over.
        if (mimeType == "image/gif" || isAnimatedWebp(bytes)) return bytes
        return try {
            // Bytes that cannot be decoded are uploaded unchanged, metadata included.
            val bmp = BitmapFactory.decodeByteArray(bytes, 0, bytes.size) ?: return bytes
            val out = ByteArrayOutputStream()
            // PNG and WebP keep their own format so transparency survives; other images are
            // re-encoded as JPEG.
            val format = when (mimeType) {
                "image/png" -> Bitmap.CompressFormat.PNG
                "image/webp" -> Bitmap.CompressFormat.WEBP
                else -> Bitmap.CompressFormat.JPEG
            }
            // Quality 92 affects JPEG and WebP; PNG compression ignores it.
            bmp.compress(format, 92, out)
            out.toByteArray()
        } catch (e: Exception) {
            bytes
        }
    }

    private fun isAnimatedWebp(bytes: ByteArray): Boolean =
        bytes.size > 20 &&
            String(bytes, 0, 4, Charsets.US_ASCII) == "RIFF" &&
            String(bytes, 8, 8, Charsets.US_ASCII) == "WEBPVP8X" &&
            (bytes[20].toInt() and 0x02) != 0

    private fun imageDimensions(bytes: ByteArray): Pair<Int, Int>? {
        val opts = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        // With `inJustDecodeBounds` only the header is read and no bitmap is allocated. For
        // non-images the width and height stay non-positive, giving `null`.
        BitmapFactory.decodeByteArray(bytes, 0, bytes.size, opts)
        return if (opts.outWidth > 0 && opts.outHeight > 0) opts.outWidth to opts.outHeight else null
    }
}

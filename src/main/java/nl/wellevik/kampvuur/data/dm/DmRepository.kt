package nl.wellevik.kampvuur.data.dm

import java.security.KeyPair
import java.util.Base64

import nl.wellevik.kampvuur.data.dm.crypto.DmCrypto
import nl.wellevik.kampvuur.network.RetrofitApi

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
 */
class DmRepository(internal val api: RetrofitApi)

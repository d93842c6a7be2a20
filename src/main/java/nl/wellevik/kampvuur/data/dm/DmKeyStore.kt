package nl.wellevik.kampvuur.data.dm

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey

/**
 * Bewaart de eigen EC-private keys en de pinned peer public keys
 * versleuteld in EncryptedSharedPreferences.
 *
 * Alles wat opgeslagen moet worden loopt via [DmKeyRecords], dat de
 * json-be-/ontcijfering doet; keys staan alleen
 * **vercijferd op disk** (Android Keystore-masterkey via
 * `MasterKey.KeyScheme.AES256_GCM`).
 */
class DmKeyStore(context: Context) {

    /**
     * Lazy so the keystore and files are only opened on first use, and a failing open surfaces on
     * first access rather than at construction.
     */
    private val prefs: SharedPreferences by lazy { openPrefs(context) }

    private val records = DmKeyRecords(object : DmKeyStorage {
        override fun read(key: String): String? = prefs.getString(key, null)
        override fun write(key: String, value: String) {
            // apply() writes asynchronously; a read right after in this process still sees the
            // value from the in-memory SharedPreferences.
            prefs.edit().putString(key, value).apply()
        }
        override fun remove(key: String) {
            prefs.edit().remove(key).apply()
        }
    })

    /** Sleutels die tot de lokale member van deze sessie behoren. */
    fun voorLid(eigenLidId: Int): DmKeyRecords.DmLidSleutels = records.voorLid(eigenLidId)

    /**
     * Opent de versleutelde voorkeuren. Kan falen wanneer de Android
     * Keystore-masterkey er niet meer bij zit — typisch op een teruggezet
     * toestel na een Auto Backup-restore (de versleutelde preference-bestanden
     * worden mee teruggezet, de niet-exporteerbare masterkey niet). We gooien
     * de onbruikbare bestanden dan weg en beginnen schoon.
     */
    private fun openPrefs(context: Context): SharedPreferences = try {
        // First attempt; any exception, not just keystore errors, triggers the wipe below and
        // loses all stored keys.
        createPrefs(context)
    } catch (e: Exception) {
        Log.w(
            TAG,
            "Sleutelopslag gaat niet open (${e.javaClass.simpleName}); vermoedelijk een " +
                "teruggezette back-up zonder master key — opnieuw beginnen, herstel via " +
                "herstelcode of koppeling",
            e,
        )
        // Deleting the encrypted prefs discards every member's key history and pins on this
        // device.
        context.deleteSharedPreferences(PREFS_NAME)
        // De master-key alias bestaat mogelijk nog in het Android Keystore; wis
        // ook het Tink-keyset-bestand zodat EncryptedSharedPreferences verse
        // sleutels genereert in plaats van de oude alias te hergebruiken.
        context.deleteSharedPreferences(TINK_KEYSET_PREFS_NAME)
        // Second attempt is not caught; if it fails too the exception propagates out of the lazy
        // prefs access.
        createPrefs(context)
    }

    private fun createPrefs(context: Context): SharedPreferences {
        // AES256_GCM is the master key scheme EncryptedSharedPreferences requires; the key lives
        // in the Android Keystore.
        val masterKey = MasterKey.Builder(context)
            .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
            .build()
        return EncryptedSharedPreferences.create(
            context,
            PREFS_NAME,
            masterKey,
            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM,
        )
    }

    companion object {
        private const val PREFS_NAME = "dm_keystore"
        private const val TAG = "DmKeyStore"
        /**
         * Name of the file where androidx security-crypto keeps its Tink keysets, deleted above so
         * fresh keysets are created.
         */
        private const val TINK_KEYSET_PREFS_NAME = "__androidx_security_crypto_encrypted_prefs__"
    }
}

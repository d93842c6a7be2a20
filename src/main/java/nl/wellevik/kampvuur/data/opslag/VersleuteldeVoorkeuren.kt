package nl.wellevik.kampvuur.data.opslag

import android.content.Context
import android.util.Log
import androidx.datastore.core.CorruptionException
import androidx.datastore.core.DataStore
import androidx.datastore.core.DataStoreFactory
import androidx.datastore.core.Serializer
import androidx.datastore.core.handlers.ReplaceFileCorruptionHandler
import androidx.datastore.dataStoreFile
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.PreferencesSerializer
import androidx.datastore.preferences.core.emptyPreferences
import androidx.datastore.preferences.preferencesDataStoreFile
import androidx.security.crypto.MasterKey
import java.io.File
import java.io.InputStream
import java.io.OutputStream
import java.security.GeneralSecurityException
import java.security.KeyStore
import javax.crypto.Cipher
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec
import okio.Buffer

/**
 * Versleutelde voorkeuren: een Preferences-DataStore waarvan het bestand met AES-GCM is
 * versleuteld onder de master key uit de Android Keystore (dezelfde als bij
 * [VersleuteldeBestandOpslag]). De oude, onversleutelde store met dezelfde naam wordt eenmalig
 * overgenomen en daarna verwijderd.
 *
 * Zonder master key degradeert de store net als die opslag: waarden leven alleen in het geheugen
 * en er wordt niets naar schijf geschreven; de oude store blijft dan staan. Een bestand dat niet
 * meer te ontsleutelen is, wordt vervangen door een lege store.
 */
object VersleuteldeVoorkeuren {
    private const val TAG = "VersleuteldeVoorkeuren"

    /** One instance per file: DataStore refuses two on the same file. */
    private val stores = HashMap<String, DataStore<Preferences>>()

    fun open(context: Context, naam: String): DataStore<Preferences> {
        val app = context.applicationContext
        val bestand = app.dataStoreFile("$naam.versleuteld")
        return synchronized(stores) {
            stores.getOrPut(bestand.absolutePath) { maak(app, naam, bestand) }
        }
    }

    private fun maak(context: Context, naam: String, bestand: File): DataStore<Preferences> {
        val sleutel = try {
            MasterKey.Builder(context).setKeyScheme(MasterKey.KeyScheme.AES256_GCM).build()
            KeyStore.getInstance("AndroidKeyStore").apply { load(null) }
                .getKey(MasterKey.DEFAULT_MASTER_KEY_ALIAS, null) as SecretKey
        } catch (e: Exception) {
            Log.w(TAG, "Geen master key beschikbaar; $naam wordt niet bewaard", e)
            null
        }
        val migraties = if (sleutel == null) emptyList() else {
            listOf(OudeVoorkeurenMigratie(context, naam, context.preferencesDataStoreFile(naam)))
        }
        return DataStoreFactory.create(
            serializer = VersleuteldeSerializer(sleutel),
            corruptionHandler = ReplaceFileCorruptionHandler { emptyPreferences() },
            migrations = migraties,
            produceFile = { bestand },
        )
    }
}

/** Preferences in DataStore's own format, stored as IV + AES-GCM ciphertext. */
private class VersleuteldeSerializer(private val sleutel: SecretKey?) : Serializer<Preferences> {
    override val defaultValue: Preferences = emptyPreferences()

    override suspend fun readFrom(input: InputStream): Preferences {
        val inhoud = input.readBytes()
        if (sleutel == null || inhoud.isEmpty()) return emptyPreferences()
        val platte = try {
            Cipher.getInstance(AES_GCM).run {
                init(Cipher.DECRYPT_MODE, sleutel, GCMParameterSpec(TAG_BITS, inhoud, 0, IV_BYTES))
                doFinal(inhoud, IV_BYTES, inhoud.size - IV_BYTES)
            }
        } catch (e: GeneralSecurityException) {
            throw CorruptionException("Voorkeuren niet te ontsleutelen", e)
        }
        return PreferencesSerializer.readFrom(Buffer().write(platte))
    }

    override suspend fun writeTo(t: Preferences, output: OutputStream) {
        val sleutel = sleutel ?: return
        val platte = Buffer().also { PreferencesSerializer.writeTo(t, it) }.readByteArray()
        val cipher = Cipher.getInstance(AES_GCM).apply { init(Cipher.ENCRYPT_MODE, sleutel) }
        output.write(cipher.iv)
        output.write(cipher.doFinal(platte))
    }

    private companion object {
        const val AES_GCM = "AES/GCM/NoPadding"
        const val IV_BYTES = 12
        const val TAG_BITS = 128
    }
}

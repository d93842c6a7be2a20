package nl.wellevik.kampvuur.data.opslag

import android.content.Context
import android.util.Log
import androidx.security.crypto.EncryptedFile
import androidx.security.crypto.MasterKey
import java.io.File

/**
 * Versleutelde bestand-opslag achter [LokaleTekstOpslag]: per sleutel een versleuteld bestandje, met een
 * master key uit de Android Keystore.
 *
 * Zonder master key degradeert de opslag naar "niet beschikbaar", en een onleesbaar bestand wordt bij
 * lezen weggegooid. Schrijven gaat via een tijdelijk bestand en een rename; dat heet net zo als het
 * doel (in de map tmp), want EncryptedFile bindt de inhoud aan de bestandsnaam.
 */
class VersleuteldeBestandOpslag(
    private val context: Context,
    private val map: File,
) : LokaleTekstOpslag {

    /**
     * Built at most once; a failing Keystore turns off storage for this instance instead of
     * crashing the app.
     */
    private val masterKey: MasterKey? by lazy {
        try {
            MasterKey.Builder(context).setKeyScheme(MasterKey.KeyScheme.AES256_GCM).build()
        } catch (e: Exception) {
            Log.w(TAG, "Geen master key beschikbaar; lokaal bewaren staat uit voor ${map.name}", e)
            null
        }
    }

    override val beschikbaar: Boolean get() = masterKey != null

    override fun lees(sleutel: String): String? {
        val bestand = bestand(sleutel)
        if (!bestand.exists()) return null
        return try {
            // Null here means there is no master key, not that the file is missing.
            versleuteld(bestand)?.openFileInput()
                ?.use { String(it.readBytes(), Charsets.UTF_8) }
        } catch (e: Exception) {
            Log.w(TAG, "Kon ${bestand.name} niet lezen; bestand gaat weg", e)
            // A file that cannot be decrypted (for example after the key was lost) would otherwise
            // fail on every read.
            bestand.delete()   // onleesbaar; weggooien zodat het niet eindeloos faalt
            null
        }
    }

    override fun schrijf(sleutel: String, inhoud: String) {
        val bestand = bestand(sleutel)
        val tmp = File(File(map, "tmp"), bestand.name)
        try {
            tmp.parentFile?.mkdirs()
            tmp.delete()   // achtergebleven tmp weg; EncryptedFile weigert naar een bestaand bestand te schrijven
            // Without a master key, writing is silently skipped.
            val versleuteldTmp = versleuteld(tmp) ?: return
            versleuteldTmp.openFileOutput().use { it.write(inhoud.toByteArray(Charsets.UTF_8)) }
            // The rename does not replace an existing target on every platform, so the old file
            // must go first; a crash between these steps leaves no value for the key.
            bestand.delete()                     // oude versie weg vóór de rename
            // If the rename fails, the new content is thrown away and the key reads as missing.
            if (!tmp.renameTo(bestand)) tmp.delete()
        } catch (e: Exception) {
            Log.w(TAG, "Kon ${bestand.name} niet schrijven", e)
            tmp.delete()
        }
    }

    override fun verwijder(sleutel: String) { runCatching { bestand(sleutel).delete() } }

    /**
     * Removes the whole folder, including leftover .tmp files; map.mkdirs() in schrijf creates it
     * again.
     */
    override fun verwijderAlles() { runCatching { map.deleteRecursively() } }

    private fun bestand(sleutel: String) = File(map, "$sleutel.bin")

    /** De versleutelde variant op [bestand], of null als de master key afwezig is. */
    private fun versleuteld(bestand: File): EncryptedFile? {
        val key = masterKey ?: return null
        return EncryptedFile.Builder(
            context,
            bestand,
            key,
            EncryptedFile.FileEncryptionScheme.AES256_GCM_HKDF_4KB,
        ).build()
    }

    private companion object { private const val TAG = "VersleuteldeOpslag" }
}

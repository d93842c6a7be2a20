package nl.wellevik.kampvuur.data.dm

import android.content.Context
import android.webkit.MimeTypeMap
import java.io.File
import java.io.IOException
import nl.wellevik.kampvuur.data.download.mimeTypeForFileName

/**
 * Tijdelijke bestanden voor DM-bijlagen in de cachemap. Voor elke nieuwe bijlage wordt de map eerst
 * leeggemaakt. De extensie komt uit de bestandsnaam; ontbreekt die, dan uit het MIME-type.
 */
object DmAttachmentFiles {
    private const val MAP_NAAM = "dm-bijlagen"
    private const val MAX_NAAM_LENGTE = 80
    private const val MAX_EXTENSIE_LENGTE = 16

    private fun map(context: Context): File =
        File(context.cacheDir, MAP_NAAM).apply { mkdirs() }

    fun opruimen(context: Context) {
        map(context).listFiles()?.forEach { it.delete() }
    }

    @Throws(IOException::class)
    fun schrijf(context: Context, bytes: ByteArray, naam: String, mimeType: String): File {
        // Deletes every earlier attachment file first, so only the newest written file stays
        // valid.
        opruimen(context)
        val bestand = File(map(context), veiligeNaam(naam, extensieVoor(mimeType)))
        bestand.writeBytes(bytes)
        return bestand
    }

    /**
     * Geeft het opgegeven MIME-type terug, tenzij dat leeg of `application/octet-stream` is; dan wordt
     * het uit de bestandsnaam afgeleid.
     */
    fun mediatype(naam: String, mimeType: String): String =
        mimeType.takeIf { it.isNotBlank() && it != "application/octet-stream" }
            ?: mimeTypeForFileName(naam)

    /**
     * Strips any path, replaces characters outside letters, digits, dot, underscore and dash with
     * underscores, and drops leading dots. Example: "../a b.PDF" gives "a_b.PDF"; "rapport" with
     * "pdf" gives "rapport.pdf".
     */
    internal fun veiligeNaam(naam: String, extensieAlsHijOntbreekt: String?): String {
        val basis = naam.substringAfterLast('/').substringAfterLast('\\')
        val schoon = basis
            .replace(Regex("[^A-Za-z0-9._-]"), "_")
            .trimStart('.')

        // An extension in the name wins only if it is 1 to 16 characters; otherwise the
        // MIME-derived one is used, and if that is null too the file has no extension.
        val extensie = schoon.substringAfterLast('.', "")
            .takeIf { it.isNotEmpty() && it.length <= MAX_EXTENSIE_LENGTE }
            ?: extensieAlsHijOntbreekt?.takeIf { it.isNotBlank() }

        val grondslag = if (extensie != null && schoon.endsWith(".$extensie")) {
            schoon.dropLast(extensie.length + 1)
        } else {
            schoon
        }.take(MAX_NAAM_LENGTE).ifBlank { "bijlage" }

        return if (extensie == null) grondslag else "$grondslag.$extensie"
    }

    private fun extensieVoor(mimeType: String): String? =
        MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType)
}

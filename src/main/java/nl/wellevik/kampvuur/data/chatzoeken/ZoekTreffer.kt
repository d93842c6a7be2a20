package nl.wellevik.kampvuur.data.chatzoeken

import nl.wellevik.kampvuur.network.dto.AttachmentDto

/**
 * Eén zoekresultaat in een chat.
 */
data class ZoekTreffer(
    val messageId: Int,
    val channelId: Int,
    val channelNaam: String,
    val afzender: String?,
    val isBot: Boolean,
    val createdAt: String,
    val fragment: String,
    val bereiken: List<TekstBereik>,
    /** Waar de treffer gevonden is. */
    val bron: ZoekBron,
    /** Wat er buiten de tekst gevonden is, of `null`. */
    val aanleiding: String?,
    /** De bijlage bij dit bericht als die er is. */
    val attachment: AttachmentDto?,
) {
    /** Uitleg waar de treffer gevonden is, of `null` als die in de tekst zit. */
    val waaromRegel: String?
        get() {
            // A blank aanleiding is treated like null, so no dangling ": " suffix appears.
            val nota = aanleiding?.takeIf { it.isNotBlank() }
            val bijBron = nota?.let { ": $it" } ?: ""
            return when (bron) {
                // Text hits need no explanation; every other source gets a line, with or without
                // detail.
                ZoekBron.TEKST -> null
                ZoekBron.BIJLAGE -> "in de bestandsnaam${bijBron}"
                ZoekBron.LINK -> "in een gedeelde link${bijBron}"
                ZoekBron.POLL -> "in een poll${bijBron}"
                ZoekBron.ONBEKEND -> "gevonden buiten de berichttekst${bijBron}"
            }
        }
}

package nl.wellevik.kampvuur.ui.channels.attachments

import java.util.Locale
import nl.wellevik.kampvuur.network.dto.AttachmentDto
import nl.wellevik.kampvuur.ui.common.media.MediaSoort

/**
 * Welke presentatie een bijlage-[kind] heeft.
 * Een onbekende kind valt terug op [AttachmentPresentation.FILE] (bestandsrij).
 */
fun attachmentPresentation(kind: String): AttachmentPresentation = when (kind) {
    "image" -> AttachmentPresentation.IMAGE
    "gif" -> AttachmentPresentation.ANIMATED_IMAGE
    "sticker" -> AttachmentPresentation.STICKER
    "video" -> AttachmentPresentation.VIDEO
    else -> AttachmentPresentation.FILE
}

/**
 * Welke media-soort de bijlage krijgt. Mapping op [attachmentPresentation].
 */
fun AttachmentDto.mediaSoort(): MediaSoort = when (attachmentPresentation(kind)) {
    // Stickers and GIFs are shown as plain images at the media level.
    AttachmentPresentation.IMAGE,
    AttachmentPresentation.ANIMATED_IMAGE,
    AttachmentPresentation.STICKER,
    -> MediaSoort.AFBEELDING
    AttachmentPresentation.VIDEO -> MediaSoort.VIDEO
    AttachmentPresentation.FILE -> MediaSoort.BESTAND
}

/**
 * true voor video-bijlages, bepaald op de presentatie-soort ("video").
 */
fun AttachmentDto.isVideo(): Boolean = attachmentPresentation(kind) == AttachmentPresentation.VIDEO

/**
 * Mensvriendelijke grootte van een bestand (kB/MB/GB/TB), decimaal (1000).
 *
 * Eén cijfer achter de komma bij een kleine waarde, rond daarboven. Negatieve grootte (onbekend)
 * geeft een lege regel in plaats van "-1 B".
 */
fun formatAttachmentSize(bytes: Long): String {
    if (bytes < 0) return ""
    if (bytes < 1000) return "$bytes B"
    val units = listOf("kB", "MB", "GB", "TB")
    var value = bytes.toDouble()
    var index = 0
    // The first division always runs, so any value reaching here starts at kB. For example, 1500
    // gives 1.5 kB.
    value /= 1000.0
    // Index stops at TB, so very large sizes stay in TB with a value of 1000 or more instead of
    // running past the unit list.
    while (value >= 1000.0 && index < units.lastIndex) {
        value /= 1000.0
        index++
    }
    // Eén cijfer achter de komma (decimaalkomma) tot tien, daarna een rond getal.
    return if (value < 10.0) {
        "${"%.1f".format(Locale.GERMANY, value)} ${units[index]}"
    } else {
        "${value.toLong()} ${units[index]}"
    }
}

/**
 * Vertaalt een upload-HTTP-status (of de netwerk-fout zelf) naar een mensvriendelijke melding.
 * Een ontbrekende [detail] geeft per status een passende standaardtekst.
 */
fun uploadFailureMessage(statusCode: Int?, detail: String?, isNetworkError: Boolean): String = when {
    // A network error takes precedence over any status code or detail.
    isNetworkError -> "De verbinding viel weg. De upload is niet afgemaakt."
    // For status 400 the detail text comes first, and a too-large-file message is only the
    // fallback.
    statusCode == 400 -> detail ?: "Dit bestand is te groot om te versturen."
    // Status 507 always uses the fixed text, even when a detail is given.
    statusCode == 507 -> "De server heeft even te weinig ruimte. Probeer het later opnieuw."
    else -> detail ?: "Kon bestand niet uploaden."
}

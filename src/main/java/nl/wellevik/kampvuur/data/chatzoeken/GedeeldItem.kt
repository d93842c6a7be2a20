package nl.wellevik.kampvuur.data.chatzoeken

import nl.wellevik.kampvuur.network.dto.AttachmentDto

/**
 * Rij in het tabblad "Gedeeld": een bericht met een bijlage en/of een gedeelde link.
 */
data class GedeeldItem(
    val messageId: Int,
    val channelId: Int,
    val afzender: String?,
    val isBot: Boolean,
    val createdAt: String,
    val attachment: AttachmentDto?,
    val url: String?,
    val linkTitel: String?,
    val linkSite: String?,
    val fragment: String,
) {
    /* Kop van een linkrij: de niet-lege `linkTitel`, anders de `url`, anders leeg. */
    val linkKop: String
        get() = linkTitel?.takeIf { it.isNotBlank() } ?: url.orEmpty()
}

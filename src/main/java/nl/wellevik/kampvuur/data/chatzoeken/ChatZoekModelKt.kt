@file:JvmName("ChatZoekModelKt")

package nl.wellevik.kampvuur.data.chatzoeken

import nl.wellevik.kampvuur.network.dto.ChatGedeeldItemDto
import nl.wellevik.kampvuur.network.dto.ChatZoekTrefferDto

/** Vertaalt de `waarom`-waarde van de server naar een [ZoekBron]. */
internal fun zoekBronVan(waarom: String): ZoekBron = when (waarom) {
    "tekst" -> ZoekBron.TEKST
    "bijlage" -> ZoekBron.BIJLAGE
    "poll" -> ZoekBron.POLL
    "link" -> ZoekBron.LINK
    else -> ZoekBron.ONBEKEND
}

/**
 * Bouwt een [ZoekTreffer] van de wire-vorm; de markeringen worden meteen naar vaste
 * tekst-stukken vertaald (via de gedeelde `markeringenNaarTekstBereiken`), zodat de opbouw
 * ze nooit zelf hoeft te ontleden.
 */
internal fun ChatZoekTrefferDto.toTreffer(opOngeldig: (String) -> Unit = {}): ZoekTreffer {
    // Read once into a local, so the name choice and isBot are based on the same value.
    val echteLid = memberName
    return ZoekTreffer(
        messageId = messageId,
        channelId = channelId,
        channelNaam = channelName,
        afzender = echteLid ?: botName,
        isBot = echteLid == null && botName != null,
        createdAt = createdAt,
        fragment = fragment,
        bereiken = markeringenNaarTekstBereiken(fragment, markeringen) { uitleg ->
            opOngeldig("bericht $messageId: $uitleg")
        },
        bron = zoekBronVan(waarom),
        aanleiding = aanleiding,
        attachment = attachment,
    )
}

internal fun ChatGedeeldItemDto.toGedeeldItem(): GedeeldItem {
    val echteLid = memberName
    return GedeeldItem(
        messageId = messageId,
        channelId = channelId,
        afzender = echteLid ?: botName,
        isBot = echteLid == null && botName != null,
        createdAt = createdAt,
        attachment = attachment,
        url = url,
        linkTitel = linkTitel,
        linkSite = linkSite,
        fragment = fragment,
    )
}

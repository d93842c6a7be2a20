package nl.wellevik.kampvuur.deeplink

import nl.wellevik.kampvuur.network.ServerConfig

/** De huidige basis-URL met afsluitende `/`, of leeg zonder override. */
fun currentBaseUrl(): String =
    ServerConfig.overrideBaseUrl?.trimEnd(*charArrayOf())?.plus("/") ?: ""

/** De host van [currentBaseUrl], zonder schema, pad en poort. */
fun ownHost(): String =
    currentBaseUrl()
        .substringAfter("://")
        .substringBefore("/")
        .substringBefore(":")

/** Deelbare server-URL voor nummer [trackId]. */
fun trackShareUrl(trackId: Int): String = "${currentBaseUrl()}nummer/$trackId"

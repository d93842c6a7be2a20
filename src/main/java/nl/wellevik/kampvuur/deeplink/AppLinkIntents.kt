package nl.wellevik.kampvuur.deeplink

import nl.wellevik.kampvuur.network.ServerConfig

/**
 * Host-set voor app-links: altijd de vaste productiehost; een `baseUrl` via
 * [ServerConfig.overrideBaseUrl] voegt zijn host toe. Lege hosts vallen weg.
 */
fun appLinkHosts(): Set<String> = buildSet {
    add(hostVan("https://appserver.example/"))
    // Hosts are a set, so an override with the production host adds no duplicate.
    ServerConfig.overrideBaseUrl?.let { add(hostVan(it)) }
}.filterTo(mutableSetOf()) { it.isNotBlank() }.toSet()

/**
 * Checkt de volledige [url] tegen elke host uit [hosts] ([appLinkHosts] by default) en geeft het
 * eerste doel dat matcht terug.
 */
fun appLinkTarget(url: String?, hosts: Set<String> = appLinkHosts()): DeepLinkTarget? {
    // Null and whitespace-only input both end here without trying any host.
    val trimmed = url?.trim().orEmpty()
    if (trimmed.isEmpty()) return null
    return hosts.firstNotNullOfOrNull { host ->
        DeepLinkParser.parse(trimmed, host)
    }
}

/**
 * A string without "://" is used whole up to the first "/" or ":".
 */
private fun hostVan(baseUrl: String): String =
    baseUrl.substringAfter("://").substringBefore("/").substringBefore(":")

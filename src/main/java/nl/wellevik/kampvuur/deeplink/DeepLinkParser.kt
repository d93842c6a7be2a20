/*
 * Turns a link into a DeepLinkTarget in a few stages: parse strips the http or https scheme and
 * compares the host with ownHost, legacySegments and the path split produce a list of segments,
 * and matchSegments dispatches on the first segment to one of the match helpers. Each helper reads
 * an optional numeric id from the remaining segments and falls back to an overview target when the
 * id is missing or not a number. Nothing here holds state, so calls are independent of each other.
 */
package nl.wellevik.kampvuur.deeplink

/**
 * Pure (Android-vrij) vertaler van server-URL's naar [DeepLinkTarget].
 */
object DeepLinkParser {

    /** Legacy-querysleutel → padsegment. */
    private val LEGACY_QUERY_TO_SEGMENT = mapOf(
        "nummer" to "nummer",
        "kanaal" to "kanalen",
        "agenda" to "agenda",
        "" to "profiel",
        "" to "prive",
    )

    /**
     * Parseert [url] naar een [DeepLinkTarget], of null als het niet onze host is of [url]
     * geen http/https is. De host wordt zonder poort en hoofdletterongevoelig vergeleken met [ownHost].
     */
    fun parse(url: String, ownHost: String): DeepLinkTarget? {
        val lower = url.prefix("https://", ignoreCase = true) ?: url.prefix("http://", ignoreCase = true)
        val rest = lower ?: return null
        // Host = alles tot eerste /, ? of #, zonder :poort.
        val hostEnd = rest.indexOfFirst { it == '/' || it == '?' || it == '#' }.let { if (it == -1) rest.length else it }
        // In that example the host ends at the first '/', and cutting off ":8443" leaves
        // "Kamp.nl". This equals an ownHost of "kamp.nl" because case is ignored.
        val host = rest.substring(0, hostEnd).substringBefore(':')
        if (!host.equals(ownHost, ignoreCase = true)) return null

        val remainder = rest.substring(hostEnd)
        val path = remainder.substringBefore('#').substringBefore('?')
        // The fragment is dropped before the query is read, and a URL without '?' yields an empty
        // query. In the example the path becomes "/nummer/7" and the query "x".
        val query = remainder.substringBefore('#').substringAfter('?', missingDelimiterValue = "")

        // A recognised legacy query takes precedence over the path. Otherwise the path is split
        // and empty pieces are removed, so repeated or trailing separators add no segments.
        val segments = legacySegments(query) ?: path.trim(*charArrayOf()).split(*charArrayOf()).filter { it.isNotEmpty() }
        // Once the host matches, the result is never null: unknown paths come back as Unrecognized
        // instead.
        return matchSegments(segments, rawUrl = url)
    }

    /**
     * Vertaalt een legacy-query naar padsegmenten.
     */
    private fun legacySegments(query: String): List<String>? {
        if (query.isEmpty()) return null
        // Pieces that do not split into exactly a key and a value are dropped. If a key repeats,
        // toMap keeps the last value.
        val params = query.split(*charArrayOf()).mapNotNull { pair ->
            val parts = pair.split(*charArrayOf(), limit = 2)
            if (parts.size == 2) parts[0] to parts[1] else null
        }.toMap()
        // Keys are tried in the declaration order of the table, and the first one present in the
        // query wins. Its value becomes the second segment.
        for ((qKey, segment) in LEGACY_QUERY_TO_SEGMENT) {
            val value = params[qKey] ?: continue
            return listOf(segment, value)
        }
        return null
    }

    /** Vertaalt padsegmenten ([segments]) naar een [DeepLinkTarget]. */
    private fun matchSegments(segments: List<String>, rawUrl: String): DeepLinkTarget {
        // An empty path, such as the bare host, opens Vuur.
        if (segments.isEmpty()) return DeepLinkTarget.Vuur
        val head = segments[0]
        val rest = segments.drop(1)
        // The head is compared case-sensitively. Most fixed targets ignore any extra segments, but
        // meeluisteren and afspeellijsten accept none.
        return when (head) {
            "nummer" -> matchNummer(rest)
            "kanalen" -> matchKanaal(rest)
            "prive" -> matchPrive(rest)
            "wensen" -> matchWens(rest)
            "kaart" -> DeepLinkTarget.Kaart
            "lan" -> DeepLinkTarget.Lan
            "lijst" -> DeepLinkTarget.Lijst
            "overzicht" -> DeepLinkTarget.Overzicht
            "games" -> DeepLinkTarget.Games
            "meeluisteren" -> if (rest.isEmpty()) DeepLinkTarget.Meeluisteren else DeepLinkTarget.Unrecognized(rawUrl)
            "albums" -> matchAlbum(rest)
            "agenda" -> matchAfspraak(rest)
            "prikker" -> matchPrikker(rest)
            "quote" -> matchQuote(rest)
            "profiel" -> matchProfiel(rest)
            "afspeellijsten" -> if (rest.isEmpty()) DeepLinkTarget.Afspeellijsten else DeepLinkTarget.Unrecognized(rawUrl)
            "beheer" -> DeepLinkTarget.Beheer
            "instellingen" -> DeepLinkTarget.Instellingen
            "activiteit" -> DeepLinkTarget.Activiteit
            "speler" -> DeepLinkTarget.Speler
            // Archief heeft geen eigen doel.
            "archief" -> DeepLinkTarget.Unrecognized(rawUrl)
            else -> DeepLinkTarget.Unrecognized(rawUrl)
        }
    }

    /**
     * toIntOrNull also returns null for ids that overflow Int, so "/nummer/abc" and
     * "/nummer/99999999999" both fall back to Lijst.
     */
    private fun matchNummer(rest: List<String>): DeepLinkTarget = when (val id = rest.getOrNull(0)?.toIntOrNull()) {
        null -> DeepLinkTarget.Lijst
        else -> DeepLinkTarget.Nummer(id)
    }

    /**
     * A message id is only kept for the exact form "/kanalen/3/bericht/12". "/kanalen/3/bericht/x"
     * gives Kanaal(3, null).
     */
    private fun matchKanaal(rest: List<String>): DeepLinkTarget = when (val id = rest.getOrNull(0)?.toIntOrNull()) {
        null -> DeepLinkTarget.Kanalen
        else -> {
            // `/kanalen/:id/bericht/:berichtId` wijst naar een specifiek bericht
            val berichtId = when (rest.getOrNull(1)) {
                "bericht" -> rest.getOrNull(2)?.toIntOrNull()
                else -> null
            }
            DeepLinkTarget.Kanaal(id, berichtId)
        }
    }

    private fun matchPrive(rest: List<String>): DeepLinkTarget = when (val id = rest.getOrNull(0)?.toIntOrNull()) {
        null -> DeepLinkTarget.Prive
        else -> DeepLinkTarget.PriveGesprek(id)
    }

    private fun matchWens(rest: List<String>): DeepLinkTarget = when (val id = rest.getOrNull(0)?.toIntOrNull()) {
        null -> DeepLinkTarget.Wensen
        else -> DeepLinkTarget.Wens(id)
    }

    private fun matchAlbum(rest: List<String>): DeepLinkTarget = when (val id = rest.getOrNull(0)?.toIntOrNull()) {
        null -> DeepLinkTarget.Albums
        else -> DeepLinkTarget.Album(id)
    }

    private fun matchAfspraak(rest: List<String>): DeepLinkTarget = when (val id = rest.getOrNull(0)?.toIntOrNull()) {
        null -> DeepLinkTarget.Agenda
        else -> DeepLinkTarget.Afspraak(id)
    }

    /**
     * Without a month id the link falls back to Agenda rather than to a prikker overview.
     */
    private fun matchPrikker(rest: List<String>): DeepLinkTarget = when (val maandId = rest.getOrNull(0)?.toIntOrNull()) {
        null -> DeepLinkTarget.Agenda
        else -> DeepLinkTarget.Prikker(maandId)
    }

    /**
     * A missing or non-numeric quote id falls back to Lan.
     */
    private fun matchQuote(rest: List<String>): DeepLinkTarget = when (val id = rest.getOrNull(0)?.toIntOrNull()) {
        null -> DeepLinkTarget.Lan
        else -> DeepLinkTarget.Quote(id)
    }

    /**
     * A badge name that decodes to blank gives Profiel(id) instead of ProfielBadge.
     */
    private fun matchProfiel(rest: List<String>): DeepLinkTarget = when (val tail = rest.firstOrNull()) {
        null -> DeepLinkTarget.ProfielEigen
        else -> {
            // Niet-numeriek `/profiel/...` is de eigen-profielweergave zelf
            when (val id = tail.toIntOrNull()) {
                null -> DeepLinkTarget.ProfielEigen
                else -> when (rest.getOrNull(1)) {
                    // `/profiel/:id/badge/:naam` — de naam is procent-gecodeerd.
                    "badge" -> rest.getOrNull(2)
                        ?.let { decodeUriComponent(it) }
                        ?.takeIf { it.isNotBlank() }
                        ?.let { DeepLinkTarget.ProfielBadge(id, it) }
                        ?: DeepLinkTarget.Profiel(id)

                    else -> DeepLinkTarget.Profiel(id)
                }
            }
        }
    }

    /**
     * Decodeert `%XX`-reeksen byte-voor-byte als UTF-8-octetten — een naïef
     * String-replacement zou een multi-byte teken (ë, ç, ...) fout decoderen.
     */
    private fun decodeUriComponent(segment: String): String {
        if ('%' !in segment) return segment
        val bytes = mutableListOf<Byte>()
        var i = 0
        while (i < segment.length) {
            val c = segment[i]
            // The check requires two characters to follow the '%'. A '%' near the end of the
            // segment stays literal.
            if (c == '%' && i + 2 < segment.length) {
                // Ongeldige hex-paren blijven letterlijk staan.
                val hexPair = segment.substring(i + 1, i + 3)
                // The hex check runs before toIntOrNull(16), and the null test on value covers any
                // pair the check still lets through.
                if (hexPair.all { it.isDigit() || it.lowercaseChar() in 'a'..'f' }) {
                    val value = hexPair.toIntOrNull(16)
                    if (value != null) {
                        // Values above 127 wrap to negative bytes but keep their octet bits, which
                        // the final UTF-8 decode needs. For example, "caf%C3%A9" yields the bytes
                        // for "café".
                        bytes.add(value.toByte())
                        i += 3
                        continue
                    }
                }
            }
            // Literal characters are re-encoded as UTF-8 so they can sit in the same byte buffer
            // as the escaped octets.
            bytes.addAll(c.toString().toByteArray(Charsets.UTF_8).toList())
            i++
        }
        // Byte sequences that are not valid UTF-8 become replacement characters; no exception is
        // thrown.
        return bytes.toByteArray().toString(Charsets.UTF_8)
    }
}

/**
 * Returns the text after the prefix, or null when it is absent, so parse can chain the two scheme
 * checks with the Elvis operator.
 */
private fun String.prefix(prefix: String, ignoreCase: Boolean): String? = when {
    startsWith(prefix, ignoreCase) -> substring(prefix.length)
    else -> null
}

package nl.wellevik.kampvuur.deeplink

/**
 * Vindt spoiler-blokken in berichtentekst. Losstaand van [ChatLinkDetector]: dit is
 * verhulde tekst, geen aanklikbare verwijzing.
 */
object SpoilerDetector {

    private val SPOILER_REGEX = Regex(
        pattern = "",
        option = RegexOption.DOT_MATCHES_ALL,
    )

    fun find(body: String): List<SpoilerMatch> = SPOILER_REGEX.findAll(body).map { match ->
        val innerGroup = match.groups[1]!!
        SpoilerMatch(fullRange = match.range, innerRange = innerGroup.range)
    }.toList()
}

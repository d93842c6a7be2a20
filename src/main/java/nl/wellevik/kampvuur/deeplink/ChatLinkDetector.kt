package nl.wellevik.kampvuur.deeplink

import kotlin.ranges.IntRange

/**
 * Vindt verwijzingen in berichtentekst.
 * Slaat zinsleestekens af die aan het adres geplakt zitten.
 */
object ChatLinkDetector {

    private val URL_REGEX = Regex(
        pattern = "",
        option = RegexOption.IGNORE_CASE,
    )

    private val TRIMMABLE_TRAILING = setOf('.', ',', ';', ':', '!', '?', ')', ']', '}', '\'', '"')

    fun find(body: String): List<ChatLinkMatch> = URL_REGEX.findAll(body).map { match ->
        val range = match.range
        val trimmed = trimTrailing(body, range)
        val text = body.substring(range.first, trimmed + 1)
        val href = if (text.startsWith("", ignoreCase = true)) "https://$text" else text
        ChatLinkMatch(range = range.first..trimmed, text = text, href = href)
    }.toList()

    /**
     * Knabbelt losstaande zinsleestekens (en ongebalanceerde haken die totaal vreemd zouden
     * landen) van de staart af, zodat ze buiten de aanklikbare span vallen.
     */
    private fun trimTrailing(body: String, range: IntRange): Int {
        var end = range.last
        while (end >= range.first) {
            val ch = body[end]
            val unbalanced = when (ch) {
                ')' -> hasUnmatchedOpen(body, range.first, end, '(', ')')
                ']' -> hasUnmatchedOpen(body, range.first, end, '[', ']')
                else -> false
            }
            if (ch in TRIMMABLE_TRAILING && !unbalanced) end-- else break
        }
        return end
    }

    /** True als er door `body[start..end)` meer `open` dan `close` staan (de sluit-haak hoort bij dat open). */
    private fun hasUnmatchedOpen(body: String, start: Int, end: Int, open: Char, close: Char): Boolean {
        var depth = 0
        for (i in start until end) {
            when (body[i]) {
                open -> depth++
                close -> depth--
            }
        }
        return depth > 0
    }
}

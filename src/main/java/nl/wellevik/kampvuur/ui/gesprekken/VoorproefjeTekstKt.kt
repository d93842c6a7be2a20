@file:JvmName("VoorproefjeTekstKt")

package nl.wellevik.kampvuur.ui.gesprekken

import nl.wellevik.kampvuur.deeplink.SpoilerDetector

/** Vervangt ieder spoilerdeel in een voorproefje. */
const val SPOILER_MASKER = "▮▮▮▮▮▮▮▮"

/** Maximaal aantal tekens (codepoints) van een voorproefje. */
const val VOORPROEFJE_MAX_TEKENS = 120

/** Als een bericht alleen een bijlage is, is dát het voorproefje. */
const val VOORPROEFJE_ALLEEN_BIJLAGE = "(bijlage)"

/**
 * De tekst van een voorproefje: spoilers gemaskeerd, ingekort. `null` als er
 * niets te tonen is.
 */
fun voorproefjeTekst(tekst: String, heeftBijlage: Boolean): String? {
    // Trim after masking: a text of only whitespace around nothing counts as empty.
    val gemaskeerd = maskeerSpoilers(tekst).trim()
    if (gemaskeerd.isEmpty()) {
        return if (heeftBijlage) VOORPROEFJE_ALLEEN_BIJLAGE else null
    }
    return kapAf(gemaskeerd, VOORPROEFJE_MAX_TEKENS)
}

/**
 * Vervangt ieder spoilerdeel in [tekst] door [SPOILER_MASKER].
 */
fun maskeerSpoilers(tekst: String): String {
    val matches = SpoilerDetector.find(tekst)
    if (matches.isEmpty()) return tekst
    // Van achter naar voren, zodat de bereiken van eerdere delen kloppen.
    val builder = StringBuilder(tekst)
    // Back to front so earlier ranges keep their offsets; fullRange.last is inclusive, hence the
    // plus one.
    for (match in matches.asReversed()) {
        builder.replace(
            match.fullRange.first,
            match.fullRange.last + 1,
            SPOILER_MASKER,
        )
    }
    return builder.toString()
}

/**
 * Kapt [tekst] af op [max] codepoints, zodat geen emoji doormidden gaat, en
 * zet er dan "…" achter.
 */
fun kapAf(tekst: String, max: Int): String {
    // Counts codepoints, not chars: 120 emoji of two chars each still fit.
    if (tekst.codePointCount(0, tekst.length) <= max) return tekst
    val eindpunt = tekst.offsetByCodePoints(0, max)
    // The ellipsis comes on top, so the result is max plus one codepoints long.
    return tekst.substring(0, eindpunt) + "…"
}

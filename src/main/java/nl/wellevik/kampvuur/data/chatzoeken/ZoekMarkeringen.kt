package nl.wellevik.kampvuur.data.chatzoeken

/**
 * Zet markeringen als code-point-indexparen `[begin, eind]` in het fragment om
 * naar UTF-16-bereiken. Ongeldige markeringen worden overgeslagen en gemeld via
 * [opOngeldig].
 */
fun markeringenNaarTekstBereiken(
    fragment: String,
    markeringen: List<List<Int>>,
    opOngeldig: (oorzaak: String) -> Unit = {},
): List<TekstBereik> {
    // An empty fragment or no markings yields no ranges, and opOngeldig is not called.
    if (markeringen.isEmpty() || fragment.isEmpty()) return emptyList()
    val grenzen = codePointGrenzen(fragment)
    val maxIndex = grenzen.size - 1
    return markeringen.mapNotNull { markering ->
        if (markering.size != 2) {
            opOngeldig("markering met ${markering.size} waarden i.p.v. 2: $markering")
            return@mapNotNull null
        }
        val begin = markering[0]
        val eind = markering[1]
        // Indices run from 0 to maxIndex inclusive, because eind may equal the code point count to
        // mark the end of the fragment.
        if (begin < 0 || eind > maxIndex) {
            opOngeldig("markering [$begin,$eind] valt buiten een fragment van $maxIndex code points")
            return@mapNotNull null
        }
        // Zero-length or reversed markings are dropped, so every returned range has start < eind.
        if (eind <= begin) {
            opOngeldig("markering [$begin,$eind] is leeg of omgekeerd")
            return@mapNotNull null
        }
        // Mapping through the boundaries keeps surrogate pairs whole: for "a😀b", code point 2 maps
        // to UTF-16 offset 3.
        TekstBereik(start = grenzen[begin], eind = grenzen[eind])
    }
}

/**
 * UTF-16-offset van elke code point van het fragment, gevolgd door de
 * tekst-einde-grens: `grenzen[i]` is de offset van code point `i`, en
 * `grenzen[n]` is `fragment.length` voor n het aantal code points.
 */
private fun codePointGrenzen(fragment: String): IntArray {
    // One slot per code point plus one for the end, so grenzen[n] is always filled.
    val grenzen = IntArray(fragment.codePointCount(0, fragment.length) + 1)
    var positie = 0
    var index = 0
    while (positie < fragment.length) {
        grenzen[index++] = positie
        // A supplementary code point advances positie by 2 chars, otherwise by 1.
        positie += Character.charCount(fragment.codePointAt(positie))
    }
    grenzen[index] = fragment.length
    return grenzen
}

/**
 * De lengte van een zoekterm in code points.
 */
fun zoektermLengte(term: String): Int = term.codePointCount(0, term.length)

/**
 * Kort een zoekterm af tot hooguit [maxCodePoints] code points, zonder een
 * surrogaatpaar te splitsen.
 */
fun kapZoektermAf(term: String, maxCodePoints: Int): String =
    if (zoektermLengte(term) <= maxCodePoints) term
    else term.substring(0, term.offsetByCodePoints(0, maxCodePoints))

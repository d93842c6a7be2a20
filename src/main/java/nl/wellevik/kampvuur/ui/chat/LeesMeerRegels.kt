package nl.wellevik.kampvuur.ui.chat

import kotlin.math.max
import kotlin.math.min
import nl.wellevik.kampvuur.deeplink.ChatLinkDetector
import nl.wellevik.kampvuur.deeplink.SpoilerDetector

/**
 * Regels voor "lees meer": lange berichten worden ingeklapt tot een voorproefje.
 *
 * - **Drempel:** strikt meer dan [LEES_MEER_DREMPEL_TEKENS] tekens → ingeklapt. Exact gelijk blijft open.
 * - **Voorproefje:** max [LEES_MEER_VOORPROEFJE_TEKENS] tekens, geknipt op een woordgrens, buiten
 *   spoilers en chatlinks gehouden, terugvallend op een heel teken, gevolgd door [LEES_MEER_AFKAPTEKEN].
 */

/** Drempel: berichten met meer dan dit aantal tekens worden ingeklapt. */
const val LEES_MEER_DREMPEL_TEKENS = 1000

/** Maximale lengte van het zichtbare voorproefje, zonder het afkapteken. */
const val LEES_MEER_VOORPROEFJE_TEKENS = 1000

/** Afkapteken dat op het voorproefje wordt geplakt. */
const val LEES_MEER_AFKAPTEKEN = "…"

/**
 * Zoekvenster (in tekens terug vanaf het maximum) waarbinnen we naar een woordgrens zoeken.
 * Zonder whitespace in dit venster blijft de knip staan.
 */
private const val WOORDGRENS_VENSTER = 120

/** Ondergrens voor het voorproefje: bij een kortere knip geeft [veiligeKnip] `null`. */
private const val MINIMAAL_VOORPROEFJE_TEKENS = 200

/**
 * Berekent het voorproefje voor [body], of `null` als het bericht niet ingeklapt hoeft te worden
 * (binnen of gelijk aan de drempel) of er geen veilig voorproefje is.
 *
 * De knip ligt op hooguit [LEES_MEER_VOORPROEFJE_TEKENS] tekens, verschoven naar een woordgrens
 * binnen [WOORDGRENS_VENSTER], buiten spoilers en chatlinks, en vervolgens naar een heel teken
 * (geen high-surrogate-helft) zodat emoji niet worden kapotgeknipt. Het resultaat krijgt
 * [LEES_MEER_AFKAPTEKEN] erachter. Gebruik [veiligeKnip] voor de knip-index zelf.
 */
fun leesMeerVoorproefje(body: String): String? {
    // Exactly 1000 characters stays expanded; 1001 collapses.
    if (body.length <= LEES_MEER_DREMPEL_TEKENS) return null
    // null = er valt geen veilig voorproefje te maken; dan geen voorproefje.
    val knip = veiligeKnip(body) ?: return null
    // trimEnd drops the whitespace at the cut so the ellipsis sits directly against the last word.
    val kop = body.substring(0, knip).trimEnd()
    // Kop uit alleen whitespace = niets zinnigs → geen kunstmatig voorproefje.
    if (kop.isEmpty()) return null
    // The result can be one character longer than the preview limit because of the ellipsis.
    return kop + LEES_MEER_AFKAPTEKEN
}

/**
 * Berekent de knip-index (exclusief) voor [body], of `null` als er geen veilig voorproefje te
 * maken valt. De knip valt nooit midden in een spoiler of chatlink.
 */
fun veiligeKnip(body: String): Int? {
    // Example: 1500 characters with the last space before index 1000 at 950 gives cut 950 (the
    // space itself is excluded); with no space between 880 and 999 the cut stays at 1000.
    var knip = terugNaarWoordgrens(body, min(LEES_MEER_VOORPROEFJE_TEKENS, body.length))
    // Spoiler and link ranges are computed once on the full body; moving the cut never changes
    // them.
    val spoilerBereiken = SpoilerDetector.find(body).map { it.fullRange }
    val linkBereiken = ChatLinkDetector.find(body).map { it.range }
    // Herhaal: een verplaatste knip kan in een ander bereik terechtkomen.
    repeat(4) {
        // Spoilers are applied first, then links, in each pass.
        val verplaatst = buitenBereikenHouden(buitenBereikenHouden(knip, spoilerBereiken), linkBereiken)
        if (verplaatst == knip) return@repeat
        knip = verplaatst
    }
    // Checked before the surrogate step, so the final cut can be 199 when that step moves it back
    // by one.
    return if (knip < MINIMAAL_VOORPROEFJE_TEKENS) {
        // Te weinig over voor een zinnig voorproefje.
        null
    } else {
        // Done last so the range moves cannot land it back between the halves of a surrogate pair.
        knip = terugNaarHeelTeken(body, knip)
        knip
    }
}

/** Valt [knip] binnen een van de [bereiken] (niet op de start), dan schuift hij naar de start van dat bereik. */
private fun buitenBereikenHouden(
    knip: Int,
    bereiken: List<IntRange>,
): Int = bereiken.fold(knip) { k, r -> if (k > r.first && k <= r.last) r.first else k }

/** Zoek een woordgrens (whitespace) binnen [WOORDGRENS_VENSTER] tekens onder [knip]; anders blijft de knip staan. */
private fun terugNaarWoordgrens(
    body: String,
    knip: Int,
): Int {
    // When the whole body fits, nothing is cut and no boundary is searched.
    if (knip >= body.length) return knip
    val laagste = max(0, knip - WOORDGRENS_VENSTER)
    // Loop omlaag vanaf knip-1; bij een whitespace-teken komt de knip vóór dat teken te liggen.
    for (i in (knip - 1) downTo laagste) {
        // Returning the whitespace index makes the space the first excluded character.
        if (body[i].isWhitespace()) return i
    }
    return knip
}

/** Verschuif de knip omlaag als die midden in een surrogaat-paar (emoji) valt, zodat geen codeunit-half over blijft. */
private fun terugNaarHeelTeken(
    body: String,
    knip: Int,
): Int =
    if (knip in 1 until body.length && body[knip - 1].isHighSurrogate()) {
        // Cutting after a high surrogate would leave half an emoji, so the cut moves before it.
        knip - 1
    } else {
        knip
    }

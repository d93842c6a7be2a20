package nl.wellevik.kampvuur.ui.chat

import nl.wellevik.kampvuur.ui.gesprekken.maskeerSpoilers

/** Teken waarmee een ingekort bericht eindigt. */
private const val AFGEKAPT = "…"

/**
 * Voorbeeldtekst van een geciteerd bericht met spoilers gemaskeerd, zoals in de berichtenlijst.
 * Is de gemaskeerde tekst ingekort en staat er nog een `||` in (afkapping midden in een spoiler),
 * dan wordt alles vanaf die eerste `||` vervangen door het masker gevolgd door [AFGEKAPT].
 *
 * Puur en zonder Compose-afhankelijkheden.
 */
internal fun citaatTekst(tekst: String): String {
    val gemaskeerd = maskeerSpoilers(tekst)
    // Only truncated text can end in the middle of a spoiler, so untruncated text is returned as
    // is.
    if (!gemaskeerd.endsWith(AFGEKAPT)) return gemaskeerd
    val spoilerStart = gemaskeerd.indexOf("||")
    // No remaining "||" means the cut did not fall inside a spoiler.
    if (spoilerStart < 0) return gemaskeerd
    // Everything from the first "||" on is hidden, so no part of an unclosed spoiler is shown.
    return gemaskeerd.substring(0, spoilerStart) + "▮▮▮▮▮▮▮▮" + AFGEKAPT
}

package nl.wellevik.kampvuur.ui.channels

import nl.wellevik.kampvuur.network.dto.SamenvattingOut

/**
 * Kortere samenvatting: pure helpers voor de knop-zichtbaarheid, de
 * response-keuze en de niveau-progressie.
 */

/**
 * Kan de KorterButton-knop zichtbaar zijn? Er is echte output (een blok met tekst
 * of een regel) EN het niveau zit nog niet op max.
 */
fun canShowKorterButton(samenvatting: SamenvattingOut?): Boolean {
    // No summary means the button is hidden.
    if (samenvatting == null) return false
    // A block only counts as output when its text is non-empty; an empty block list with only
    // blank-text blocks hides the button unless a rule is present.
    val heeftUitvoer = samenvatting.blokken.any { it.tekst.isNotEmpty() }
            || samenvatting.regel != null
    // Example: level 2 with maxNiveau 3 shows the button, level 3 hides it.
    return heeftUitvoer && samenvatting.niveau < samenvatting.maxNiveau
}

/**
 * Kiest tussen het nieuwe [response] op een korter-verzoek en de al getoonde [current].
 * Een lege response vervangt alleen een al even lege [current]; anders blijft de
 * getoonde output staan.
 */
fun applyKorterResponse(
    current: SamenvattingOut,
    response: SamenvattingOut,
): SamenvattingOut {
    // response heeft echte output, ga door.
    if (response.blokken.isNotEmpty() || response.regel != null) return response
    // response is leeg, maar current was ook al leeg: doorvoeren.
    if (current.blokken.isEmpty() && current.regel == null) return response
    // anders: response leeg, current niet → current behouden.
    return current
}

/**
 * Kiest tussen een nieuw geladen [response] en de eerder getoonde [current]: een
 * response zonder blokken vervangt geen [current] die wél blokken heeft.
 */
fun applySamenvattingResponse(
    current: SamenvattingOut?,
    response: SamenvattingOut,
): SamenvattingOut {
    // Only reached with a non-empty current block list, so the non-null assertion cannot fail; a
    // response with only a rule but no blocks still yields to such a current.
    return if (response.blokken.isEmpty() && !current?.blokken.isNullOrEmpty()) current!!
           else response
}

/**
 * Het doel-niveau voor een volgende klik, of `null` als het huidige niveau al op
 * [SamenvattingOut.maxNiveau] zit.
 */
fun nextKorterNiveau(current: SamenvattingOut): Int? {
    val next = current.niveau + 1
    // Example: level 2 with maxNiveau 2 gives null, level 1 gives 2.
    return if (next > current.maxNiveau) null else next
}

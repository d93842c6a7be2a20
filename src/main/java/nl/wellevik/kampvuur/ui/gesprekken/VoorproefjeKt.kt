@file:JvmName("VoorproefjeKt")

package nl.wellevik.kampvuur.ui.gesprekken

import nl.wellevik.kampvuur.network.dto.ChannelDto
import nl.wellevik.kampvuur.network.dto.DmBerichtOut
import nl.wellevik.kampvuur.network.dto.DmGesprekOut

/**
 * Het voorproefje van een groepsgesprek.
 */
fun voorproefjeVoorKanaal(
    kanaal: ChannelDto,
    poortDicht: Boolean,
    eigenMemberId: Int,
): Voorproefje {
    // Order matters: a closed gate hides even an existing preview, so it is checked before the
    // preview itself.
    when {
        poortDicht -> return Voorproefje.Achtergehouden
        kanaal.voorproefje != null -> {
            val v = kanaal.voorproefje
            return Voorproefje.Regel(
                afzender = afzenderLabel(v.afzenderMemberId, v.afzenderNaam, eigenMemberId),
                tekst = v.tekst,
            )
        }
        // Geen voorproefje, maar er *is* berichtactiviteit: vertel dat, niet dat
        // het gesprek stil is.
        kanaal.laatsteBerichtOp != null -> return Voorproefje.Achtergehouden
    }
    // Reached only when the gate is open and the channel has neither a preview nor a last-message
    // time.
    return Voorproefje.Geen
}

/**
 * Het voorproefje van een directe berichtenwisseling. [ontsleuteld] is `null`
 * zolang het laatste bericht nog niet ontsleuteld is.
 */
fun voorproefjeVoorPrive(
    gesprek: DmGesprekOut,
    apparaatVergrendeld: Boolean,
    ontsleuteld: Voorproefje?,
): Voorproefje = when {
    // Deleted and empty conversations are decided before the lock check, so they still show on a
    // locked device.
    gesprek.laatsteBericht == null -> Voorproefje.Geen
    isVerwijderd(gesprek.laatsteBericht) -> Voorproefje.Verwijderd
    // De gespreksrij ontsleutelt nooit op een vergrendeld apparaat.
    apparaatVergrendeld -> Voorproefje.Vergrendeld
    else -> ontsleuteld ?: Voorproefje.Bezig
}

/**
 * Without a sender id the name is used as is, even if it matches your own name; a null name gives
 * text only.
 */
fun afzenderLabel(afzenderMemberId: Int?, afzenderNaam: String?, eigenMemberId: Int): String? =
    if (afzenderMemberId != null && afzenderMemberId == eigenMemberId) "Jij" else afzenderNaam

/** Een verwijderd bericht heeft een verwijderdatum en geen ciphertext meer. */
fun isVerwijderd(bericht: DmBerichtOut): Boolean =
    bericht.verwijderdOp != null && bericht.ciphertext.isEmpty()

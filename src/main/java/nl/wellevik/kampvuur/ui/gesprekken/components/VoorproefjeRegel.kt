/*
 * Renders the second, single-line row of a conversation entry from a Voorproefje state. Depending
 * on the state it shows sender-prefixed message text, a fixed localized notice, a lock icon,
 * nothing, or the channel name as a fallback. VoorproefjeRegel picks the case, and the private
 * Regeltekst gives every text case the same colour, size, single-line ellipsis and end padding.
 * Only the italic flag differs between the text cases.
 */
package nl.wellevik.kampvuur.ui.gesprekken.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import nl.wellevik.kampvuur.R
import nl.wellevik.kampvuur.ui.gesprekken.Voorproefje

/**
 * The minimum height keeps the row 16 dp tall even when it is empty (Bezig, or Geen without a
 * channel name) or holds only the 13 dp lock.
 */
private val REGEL_HOOGTE = 16.dp
private val REGEL_TEKSTGROOTTE = 11.5.sp

/** Het voorproefje in de tweede regel van een gespreksrij. */
@Composable
internal fun VoorproefjeRegel(voorproefje: Voorproefje, kanaalNaam: String?, modifier: Modifier = Modifier) {
    Row(
        modifier = modifier.defaultMinSize(minHeight = REGEL_HOOGTE),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // For Regel, sender "A" and text "hi" give "A: hi", while a null sender shows the text
        // alone.
        when (voorproefje) {
            is Voorproefje.Regel -> Regeltekst(
                voorproefje.afzender?.let { "$it: ${voorproefje.tekst}" } ?: voorproefje.tekst,
            )
            // Van een achtergehouden bericht wordt alleen de spoilerwacht-melding getoond, niet de inhoud.
            Voorproefje.Achtergehouden -> Regeltekst(stringResource(R.string.spoilerwacht_kanaalregel))
            // The lock is the only case without text, so its content description supplies the
            // label.
            Voorproefje.Vergrendeld -> Icon(
                Icons.Filled.Lock,
                contentDescription = stringResource(R.string.gesprekken_vergrendeld),
                modifier = Modifier.size(13.dp),
                tint = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            // Italics mark this and the unreadable notice as status messages rather than message
            // content.
            Voorproefje.Verwijderd -> Regeltekst(stringResource(R.string.gesprekken_bericht_verwijderd), italiek = true)
            Voorproefje.Onleesbaar -> Regeltekst(stringResource(R.string.gesprekken_onleesbaar), italiek = true)
            // Tijdens het laden blijft de regel leeg.
            Voorproefje.Bezig -> {}
            // With no preview the channel name is shown if one is given; a null name leaves the
            // row blank at its minimum height.
            Voorproefje.Geen -> if (kanaalNaam != null) Regeltekst(kanaalNaam)
        }
    }
}

/**
 * Shared text style for every text case in the row.
 */
@Composable
private fun Regeltekst(tekst: String, italiek: Boolean = false) {
    // maxLines 1 with Ellipsis cuts long previews off with an ellipsis, and the 8 dp end padding
    // keeps space after the text.
    Text(
        text = tekst,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        fontSize = REGEL_TEKSTGROOTTE,
        fontStyle = if (italiek) FontStyle.Italic else FontStyle.Normal,
        maxLines = 1,
        overflow = TextOverflow.Ellipsis,
        modifier = Modifier.padding(end = 8.dp),
    )
}

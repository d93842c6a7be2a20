/*
 * Holds the fixed labels and icons of the album detail screen, a formatter for album dates, a
 * tappable member tile for adding people, and the edit and delete actions of the photo viewer. The
 * viewer actions check the permission helpers for the photo at the current index, and show an icon
 * only when the user has that right. The add tile turns itself off while an operation is busy.
 */
package nl.wellevik.kampvuur.ui.albums

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.Locale
import nl.wellevik.kampvuur.network.dto.AlbumFotoOut
import nl.wellevik.kampvuur.network.dto.AlbumOut
import nl.wellevik.kampvuur.network.dto.MemberOut
import nl.wellevik.kampvuur.ui.common.MemberAvatar

// ── Vaste teksten en iconen van het albumscherm ──────────────────────────────

@Composable internal fun AlbumAnnulerenLabel() = Text("Annuleren")

/**
 * Uses the theme's error colour to mark the confirming delete action as destructive.
 */
@Composable internal fun AlbumBevestigVerwijderenLabel() = Text("Verwijderen", color = MaterialTheme.colorScheme.error)

@Composable internal fun AlbumVerwijderenTitel() = Text("Album verwijderen?")

@Composable internal fun AlbumBewerkenIcoon() = Icon(Icons.Filled.Edit, contentDescription = "Album bewerken")

@Composable internal fun AlbumVerwijderenIcoon() = Icon(Icons.Filled.Delete, contentDescription = "Album verwijderen")

/**
 * Same text as AlbumDoeMeeLabel but at 13sp, for the smaller header button.
 */
@Composable internal fun AlbumKopDoeMeeLabel() = Text("Doe mee", fontSize = 13.sp)

@Composable internal fun AlbumDoeMeeLabel() = Text("Doe mee")

@Composable internal fun AlbumVerlatenLabel() = Text("Verlaten")

@Composable internal fun AlbumToevoegenKnopLabel() = Text("Iemand toevoegen")

@Composable internal fun AlbumKiezenLabel() = Text("Foto's kiezen", fontSize = 13.sp)

@Composable internal fun AlbumBijschriftLabel() = Text("Bijschrift")

@Composable internal fun AlbumBijschriftHulptekst() = Text("Geldt voor alle foto's die je nu verstuurt.")

@Composable
internal fun AlbumGeenFotos() = Text(
    "Nog geen foto's.",
    textAlign = TextAlign.Center,
    color = MaterialTheme.colorScheme.onSurfaceVariant,
    modifier = Modifier.fillMaxWidth().padding(vertical = 32.dp),
)

/**
 * Uses a Dutch locale, so months get full Dutch names. albumDatumTekst reads only the first 10
 * characters, so a timestamp such as "2024-07-13T10:00:00Z" still parses. Anything unreadable
 * becomes null instead of throwing.
 */
private val albumDatumFormaat = DateTimeFormatter.ofPattern("d MMMM yyyy", Locale("nl", "NL"))

/** De albumdatum (ISO, `2024-07-13`) als "13 juli 2024"; null zonder of bij een onleesbare datum. */
internal fun albumDatumTekst(datum: String?): String? =
    datum?.let { runCatching { LocalDate.parse(it.take(10)).format(albumDatumFormaat) }.getOrNull() }

/** Een kandidaat in de toevoeg-rij: avatar + naam, tikken voegt het lid toe. */
@Composable
internal fun AlbumToevoegenRij(lid: MemberOut, state: AlbumDetailUiState, onToevoegen: (Int) -> Unit, toonToevoegen: Boolean) {
    // The tap is ignored while state.bezig is true or toonToevoegen is false. The fixed 64×74dp
    // size keeps tiles aligned whatever the name length.
    Column(
        Modifier.clickable(enabled = toonToevoegen && !state.bezig) { onToevoegen(lid.id) }.size(width = 64.dp, height = 74.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        MemberAvatar(lid.avatarUrl, lid.name, 40.dp)
        // Long names are cut to one line with an ellipsis so they fit the 64dp width.
        Text(lid.name, Modifier.padding(top = 4.dp), fontSize = 10.5.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
    }
}

/**
 * De acties in de kijker voor de foto op [index]: bijschrift wijzigen (alleen de uploader) en
 * verwijderen (uploader, maker of admin).
 */
@Composable
internal fun RowScope.AlbumFotoViewerContent(
    fotos: List<AlbumFotoOut>,
    index: Int,
    userId: Int,
    album: AlbumOut,
    role: String,
    onZetBijschrift: (AlbumFotoOut) -> Unit,
    onVerwijderFoto: (Int) -> Unit,
) {
    // An index outside the list draws nothing, so the viewer can call this for any page.
    val foto = fotos.getOrNull(index) ?: return
    // Whether the caption can be edited is decided by magBijschriftWijzigen from the uploader's id
    // and the current user's id.
    if (magBijschriftWijzigen(foto.uploadedByMemberId, userId)) {
        IconButton(onClick = { onZetBijschrift(foto) }) {
            Icon(Icons.Filled.Edit, contentDescription = "Bijschrift wijzigen", tint = Color.White)
        }
    }
    // The delete right also takes the album and the user's role into account. Only the photo id is
    // passed on.
    if (magFotoVerwijderen(foto.uploadedByMemberId, album, userId, role)) {
        IconButton(onClick = { onVerwijderFoto(foto.id) }) {
            Icon(Icons.Filled.Delete, contentDescription = "Foto verwijderen", tint = Color.White)
        }
    }
}

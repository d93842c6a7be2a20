/*
 * Shows album photos in the shared media viewer and lets the user edit a photo's caption in a
 * local dialog. AlbumFotoViewer turns each photo into a viewer item and hands per-photo actions to
 * AlbumFotoViewerContent. The caption callback given to those actions stores the chosen photo in a
 * state holder, and while that holder is set, BijschriftDialog is shown. Saving passes the photo
 * id and the new caption to onZetBijschrift and clears the holder. Cancelling only clears it.
 */
package nl.wellevik.kampvuur.ui.albums

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import nl.wellevik.kampvuur.data.util.absoluteUrl
import nl.wellevik.kampvuur.data.util.formatShortDate
import nl.wellevik.kampvuur.network.dto.AlbumFotoOut
import nl.wellevik.kampvuur.network.dto.AlbumOut
import nl.wellevik.kampvuur.ui.common.media.MediaBron
import nl.wellevik.kampvuur.ui.common.media.MediaKijkerItem
import nl.wellevik.kampvuur.ui.common.media.MediaKijker
import nl.wellevik.kampvuur.ui.common.media.MediaSoort
import okhttp3.OkHttpClient

/**
 * Album-foto's kijken. Hergebruikt [MediaKijker] met de albumfoto's als items.
 * Alleen de bijschrift-dialog blijft hier lokaal.
 */
@Composable
fun AlbumFotoViewer(
    fotos: List<AlbumFotoOut>,
    startIndex: Int,
    album: AlbumOut,
    userId: Int,
    role: String,
    okHttpClient: OkHttpClient,
    onZetBijschrift: (fotoId: Int, bijschrift: String?) -> Unit,
    onVerwijderFoto: (fotoId: Int) -> Unit,
    onDismiss: () -> Unit
) {
    // An empty list draws neither the viewer nor the dialog.
    if (fotos.isEmpty()) return

    // Holds the photo whose caption is being edited. Null means no dialog is open.
    val bijschriftBezig = remember { mutableStateOf<AlbumFotoOut?>(null) }

    // Rebuilt only when fotos changes. Null parts of the subtitle are dropped, so caption "Strand"
    // gives "Strand · date", and no caption gives just the date.
    val items = remember(fotos) {
        fotos.map {
            MediaKijkerItem(
                bron = MediaBron.Web(absoluteUrl(it.fotoUrl)),
                soort = MediaSoort.AFBEELDING,
                naam = it.uploadedByNaam,
                ondertitel = listOfNotNull(it.bijschrift, formatShortDate(it.createdAt))
                    .joinToString(" · "),
                titel = it.bijschrift
            )
        }
    }

    // The actions slot ignores the item argument and looks the photo up in fotos by index. This
    // works because items is mapped from fotos in the same order.
    MediaKijker(items, okHttpClient, onDismiss, startIndex, acties = { _, index ->
        AlbumFotoViewerContent(
            fotos = fotos,
            index = index,
            userId = userId,
            album = album,
            role = role,
            onZetBijschrift = { out -> bijschriftBezig.value = out },
            onVerwijderFoto = onVerwijderFoto
        )
    })
    // Saving reports the id of the photo stored when the dialog opened, then closes the dialog.
    bijschriftBezig.value?.let { out ->
        BijschriftDialog(
            out = out,
            onOpslaan = { tekst ->
                onZetBijschrift(out.id, tekst)
                bijschriftBezig.value = null
            },
            onDismiss = { bijschriftBezig.value = null }
        )
    }
}

@Composable
private fun BijschriftDialog(
    out: AlbumFotoOut,
    onOpslaan: (String?) -> Unit,
    onDismiss: () -> Unit
) {
    // Keyed on out.id, so the dialog for another photo starts from that photo's caption. A missing
    // caption starts as empty text.
    val bijschrift = remember(out.id) { mutableStateOf(out.bijschrift ?: "") }
    // An edit longer than 300 characters is rejected whole, so such a paste is dropped rather than
    // cut short. The counter then reads, for example, "12 / 300".
    AlertDialog(
        onDismissRequest = onDismiss,
        // Een leeg bijschrift wordt als null opgeslagen
        confirmButton = { TextButton(onClick = { onOpslaan(bijschrift.value.ifBlank { null }) }) { Text("Opslaan") } },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Annuleren") } },
        title = { Text("Bijschrift") },
        text = {
            OutlinedTextField(
                value = bijschrift.value,
                onValueChange = { if (it.length <= 300) bijschrift.value = it },
                modifier = Modifier.fillMaxWidth(),
                placeholder = { Text("Schrijf een bijschrift…") },
                supportingText = {
                    val teller = remember { derivedStateOf { "${bijschrift.value.length} / 300" } }
                    Text(teller.value)
                }
            )
        }
    )
}

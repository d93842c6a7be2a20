/*
 * Renders the body of the track photo sheet inside the caller's column: a title, then a spinner,
 * an empty-state message or a list of photo rows, then a section for adding a photo. The selected
 * index, the picked image and the caption live in MutableState objects owned by the caller, and
 * this composable writes to them. Tapping a thumbnail stores its list index in geopendVanaf. The
 * pick button starts pickerLauncher. While pendingUri holds a value, a caption field and an upload
 * button take its place. Uploading calls viewModel.onUpload and then clears both pendingUri and
 * caption.
 */
package nl.wellevik.kampvuur.ui.photos

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import nl.wellevik.kampvuur.data.util.absoluteUrl
import nl.wellevik.kampvuur.data.util.formatShortDate
import nl.wellevik.kampvuur.ui.common.StatusAsyncImage

/**
 * Inhoud van [TrackPhotosSheet]: lijst met bestaande foto's + toevoegknop.
 */
@Composable
fun ColumnScope.TrackPhotosSheetContent(
    viewModel: TrackPhotosViewModel,
    pickerLauncher: ManagedActivityResultLauncher<PickVisualMediaRequest, Uri?>,
    uiState: TrackPhotosUiState,
    currentMemberId: Int,
    geopendVanaf: MutableState<Int?>,
    pendingUri: MutableState<Uri?>,
    caption: MutableState<String>,
) {
    Column(Modifier.padding(horizontal = 20.dp, vertical = 8.dp)) {
        Text("\uD83D\uDCF7 Herinneringen", style = MaterialTheme.typography.titleLarge)

        // Loading is checked first, so the list stays hidden while isLoading is true, even if
        // photos already has items.
        when {
            uiState.isLoading -> {
                Box(Modifier.fillMaxWidth().height(120.dp), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator()
                }
            }
            uiState.photos.isEmpty() -> {
                Text(
                    "Nog geen foto's bij deze track. Voeg de eerste toe!",
                    modifier = Modifier.padding(vertical = 16.dp),
                )
            }
            else -> {
                Column {
                    // The index stored on a tap is this photo's position in uiState.photos at the
                    // time of this composition. For example, tapping the third row sets
                    // geopendVanaf to 2.
                    uiState.photos.forEachIndexed { index, photo ->
                        Row(
                            modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            StatusAsyncImage(
                                model = absoluteUrl(photo.photoUrl),
                                contentDescription = photo.caption,
                                modifier = Modifier
                                    .size(64.dp)
                                    .clip(RoundedCornerShape(8.dp))
                                    .clickable { geopendVanaf.value = index },
                                contentScale = ContentScale.Crop,
                            )
                            // weight(1f) gives the text column all remaining width, which keeps
                            // the delete button at the end of the row.
                            Column(Modifier.padding(start = 12.dp).weight(1f)) {
                                // When caption is null, the row shows only the uploader and date
                                // line.
                                photo.caption?.let { Text(it, style = MaterialTheme.typography.bodyMedium) }
                                Text(
                                    "${photo.uploadedByName} \u00B7 ${formatShortDate(photo.createdAt)}",
                                    style = MaterialTheme.typography.labelSmall,
                                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                                )
                            }
                            // Delete is offered only on photos whose uploader id equals
                            // currentMemberId. onDelete receives the photo id, not the list index.
                            if (photo.uploadedByMemberId == currentMemberId) {
                                IconButton(onClick = { viewModel.onDelete(photo.id) }) {
                                    Icon(Icons.Default.Delete, "Verwijderen")
                                }
                            }
                        }
                        // A divider follows every row, including the last one, before the section
                        // divider below.
                        HorizontalDivider()
                    }
                }
            }
        }

        HorizontalDivider(modifier = Modifier.padding(vertical = 12.dp))

        // Toevoegen van een foto.
        if (pendingUri.value != null) {
            // The caption field appears only after an image has been picked, and each change
            // writes straight to the caller's caption state.
            OutlinedTextField(
                value = caption.value,
                onValueChange = { caption.value = it },
                placeholder = { Text("Korte herinnering (optioneel)") },
                modifier = Modifier.fillMaxWidth(),
                singleLine = true,
            )
            // A caption that is empty or only whitespace is sent as null; for example, "  "
            // becomes null. The uri is read before pendingUri is reset to null, and caption is
            // then cleared, so the next composition shows the pick button again. The button is
            // disabled while isUploading is true.
            Button(
                onClick = {
                    viewModel.onUpload(pendingUri.value!!, caption.value.takeIf { it.isNotBlank() })
                    pendingUri.value = null
                    caption.value = ""
                },
                enabled = !uiState.isUploading,
                modifier = Modifier.fillMaxWidth().padding(top = 8.dp, bottom = 16.dp),
            ) { Text(if (uiState.isUploading) "Bezig met uploaden..." else "Foto uploaden") }
        } else {
            // ImageOnly limits the system picker to images. The chosen Uri, or null when
            // cancelled, goes to the result callback the caller registered on pickerLauncher.
            Button(
                onClick = {
                    pickerLauncher.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
                },
                modifier = Modifier.fillMaxWidth().padding(bottom = 16.dp),
            ) {
                Text("📷  Foto uit gallery toevoegen")
            }
        }
    }
}

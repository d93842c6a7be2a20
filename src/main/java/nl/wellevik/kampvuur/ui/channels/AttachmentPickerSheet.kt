/*
 * Defines three Compose bottom sheets that share one top-rounded shape and one scrim colour: an
 * attachment menu with four options and two explainer sheets that ask before a camera or
 * notification action. Every option and confirm button calls onDismiss first and then its own
 * callback, all within the same click. The caller owns visibility. A sheet stays on screen while
 * it is composed, so onDismiss must stop composing it.
 */
package nl.wellevik.kampvuur.ui.channels

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AttachFile
import androidx.compose.material.icons.filled.BarChart
import androidx.compose.material.icons.filled.PhotoCamera
import androidx.compose.material.icons.filled.PhotoLibrary
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import nl.wellevik.kampvuur.R

/**
 * Only the top corners are rounded, so the sheet's flat bottom edge lines up with the bottom of
 * the screen.
 */
private val SheetShape = RoundedCornerShape(topStart = 22.dp, topEnd = 22.dp)
/**
 * The same scrim colour is passed to all three sheets so they dim the content behind them in the
 * same way.
 */
private val SheetScrimColor = Color(0xA80A0606)

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AttachmentPickerSheet(
    onDismiss: () -> Unit,
    onPickCamera: () -> Unit,
    onPickGallery: () -> Unit,
    onPickFile: () -> Unit,
    onPickPoll: () -> Unit,
) {
    // ModalBottomSheet calls onDismissRequest on a scrim tap, a swipe down or the back gesture,
    // and onDismiss is passed straight through for these.
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        shape = SheetShape,
        scrimColor = SheetScrimColor,
    ) {
        Column(Modifier.padding(bottom = 12.dp)) {
            // The caller's state is asked to hide the menu before the chosen action runs. Without
            // that first call the menu would stay composed under whatever the action opens.
            AttachmentOptionRow(Icons.Filled.PhotoCamera, "Camera") { onDismiss(); onPickCamera() }
            AttachmentOptionRow(Icons.Filled.PhotoLibrary, "Galerij") { onDismiss(); onPickGallery() }
            AttachmentOptionRow(Icons.Filled.AttachFile, "Bestand") { onDismiss(); onPickFile() }
            AttachmentOptionRow(Icons.Filled.BarChart, "Poll") { onDismiss(); onPickPoll() }
        }
    }
}

@Composable
private fun AttachmentOptionRow(
    vector: ImageVector,
    label: String,
    onClick: () -> Unit,
) {
    // The modifiers are applied in order. Because clickable comes before padding, the whole padded
    // row is the touch target. heightIn keeps the row at least 48 dp tall even for short labels.
    Row(
        Modifier.fillMaxWidth().heightIn(min = 48.dp).clickable(onClick = onClick)
            .padding(horizontal = 20.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The icon has a null content description because the label beside it already names the
        // option.
        Icon(vector, null, tint = MaterialTheme.colorScheme.onSurfaceVariant)
        Text(label, Modifier.padding(start = 16.dp), style = MaterialTheme.typography.bodyLarge)
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CameraExplainerSheet(onDismiss: () -> Unit, onConfirm: () -> Unit) {
    ModalBottomSheet(onDismissRequest = onDismiss, shape = SheetShape, scrimColor = SheetScrimColor) {
        Column(
            Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 12.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // The image is decorative, so it has no content description.
            Image(painterResource(R.drawable.mascot_welcome), null, Modifier.size(72.dp))
            Text(
                "Om een foto te maken heeft Kampvuur je camera nodig.",
                Modifier.padding(top = 12.dp, bottom = 16.dp),
                style = MaterialTheme.typography.bodyMedium,
            )
            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.Top) {
                // "Niet nu" only dismisses and never calls onConfirm, so the caller's confirm
                // action is skipped.
                OutlinedButton(onClick = onDismiss, modifier = Modifier.weight(1f)) { Text("Niet nu") }
                // Both buttons take weight 1f and so split the row width equally. The padding is
                // added after the weight, so the 8 dp gap comes out of the second button's half.
                Button(onClick = { onDismiss(); onConfirm() }, modifier = Modifier.weight(1f).padding(start = 8.dp)) { Text("Toestaan") }
            }
        }
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun NotificationsExplainerSheet(onDismiss: () -> Unit, onConfirm: () -> Unit) {
    // The layout is the same as CameraExplainerSheet and only the question and button labels
    // differ.
    ModalBottomSheet(onDismissRequest = onDismiss, shape = SheetShape, scrimColor = SheetScrimColor) {
        Column(
            Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 12.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Image(painterResource(R.drawable.mascot_welcome), null, Modifier.size(72.dp))
            Text(
                "Zal ik het je laten weten als iemand je noemt?",
                Modifier.padding(top = 12.dp, bottom = 16.dp),
                style = MaterialTheme.typography.bodyMedium,
            )
            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.Top) {
                OutlinedButton(onClick = onDismiss, modifier = Modifier.weight(1f)) { Text("Nee") }
                // "Ja" hides the sheet and then calls onConfirm, in the same order as the camera
                // sheet.
                Button(onClick = { onDismiss(); onConfirm() }, modifier = Modifier.weight(1f).padding(start = 8.dp)) { Text("Ja") }
            }
        }
    }
}

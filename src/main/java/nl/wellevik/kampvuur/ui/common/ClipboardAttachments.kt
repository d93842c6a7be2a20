/*
 * Gets images from the clipboard into the app: a Ctrl+V key handler looks for the first clip item
 * holding an image URI and hands it to a callback, and a separate helper reads a URI's display
 * name, falling back to a given default.
 */
package nl.wellevik.kampvuur.ui.common

import android.content.ClipboardManager
import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.isCtrlPressed
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.platform.LocalContext

fun Context.pastedImageUri(): Uri? {
    val cm = getSystemService(ClipboardManager::class.java) ?: return null
    val clip = cm.primaryClip ?: return null
    for (i in 0 until clip.itemCount) {
        val uri = clip.getItemAt(i).uri ?: continue
        val mime = contentResolver.getType(uri)
        if (mime?.startsWith("image/") == true || clip.description.hasMimeType("image/*")) {
            return uri
        }
    }
    return null
}

fun Context.displayNameOrDefault(uri: Uri, default: String): String {
    var name: String? = null
    contentResolver.query(uri, null, null, null, null)?.use { c ->
        val idx = c.getColumnIndex(OpenableColumns.DISPLAY_NAME)
        // A missing column or an empty cursor leaves name null, so the default is returned.
        if (idx >= 0 && c.moveToFirst()) name = c.getString(idx)
    }
    return name ?: default
}

// Lets Ctrl+V hand an image from the clipboard to onImagePasted.
@Composable
fun Modifier.pasteImageOnCtrlV(
    enabled: Boolean = true,
    onImagePasted: (Uri) -> Unit,
): Modifier {
    val context = LocalContext.current
    val handler = remember(enabled, context, onImagePasted) {
        { event: KeyEvent ->
            if (enabled &&
                event.type == KeyEventType.KeyDown &&
                event.key == Key.V &&
                event.isCtrlPressed
            ) {
                val uri = context.pastedImageUri()
                if (uri != null) {
                    onImagePasted(uri)
                    // Returning true consumes the key event so it does not go on to the focused
                    // child; without an image it is passed on unchanged.
                    true
                } else false
            } else false
        }
    }
    return onPreviewKeyEvent(handler)
}

/*
 * Shows the AndroidX emoji picker view inside a Compose dialog on a large-shaped surface of fixed
 * 420 dp height, forwarding each picked emoji's string to the caller.
 */
package nl.wellevik.kampvuur.ui.common

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.compose.ui.window.Dialog
import androidx.emoji2.emojipicker.EmojiPickerView

@Composable
fun EmojiPickerDialog(onDismiss: () -> Unit, onEmojiPicked: (String) -> Unit) {
    Dialog(onDismiss) {
        Surface(shape = MaterialTheme.shapes.large, modifier = Modifier.fillMaxWidth().height(420.dp)) {
            AndroidView(
                factory = { context ->
                    EmojiPickerView(context).apply {
                        // Picking does not close the dialog; the caller decides whether to dismiss
                        // it in onEmojiPicked.
                        setOnEmojiPickedListener { onEmojiPicked(it.emoji) }
                    }
                },
                modifier = Modifier.fillMaxWidth(),
            )
        }
    }
}

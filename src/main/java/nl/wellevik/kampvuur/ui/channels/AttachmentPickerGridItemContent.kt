/*
 * Draws one cell of the attachment picker grid for a given index. It looks up the attachment,
 * keeps a click handler bound to that attachment, and shows the attachment's image as a square
 * cropped thumbnail that reports the attachment when tapped.
 */
package nl.wellevik.kampvuur.ui.channels

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import nl.wellevik.kampvuur.data.util.absoluteUrl
import nl.wellevik.kampvuur.network.dto.AttachmentDto
import nl.wellevik.kampvuur.ui.common.StatusAsyncImage

class AttachmentPickerGridItemContent(
    internal val items: List<AttachmentDto>,
    internal val onClick: (AttachmentDto) -> Unit
) {

    @Composable
    operator fun invoke(
        scope: LazyGridItemScope,
        index: Int
    ) {
        // An index outside items throws IndexOutOfBoundsException, so the grid's item count must
        // match this list.
        val attachment = items.get(index)
        // The click handler is kept across recompositions until the callback or the item changes.
        val onItemClick = remember(onClick, attachment) {
            AttachmentPickerGridItemClick(onClick, attachment)
        }
        // Padding comes before size, so each cell takes 108dp by 108dp while only the inner 100dp
        // image is clickable.
        StatusAsyncImage(
            model = absoluteUrl(attachment.url),
            contentDescription = attachment.originalName,
            modifier = Modifier
                .padding(4.dp)
                .size(100.dp)
                .clickable(onClick = onItemClick),
            contentScale = ContentScale.Crop
        )
    }
}

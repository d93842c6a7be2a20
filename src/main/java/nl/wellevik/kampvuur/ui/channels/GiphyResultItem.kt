/*
 * Shows one Giphy search result as a 100dp cropped thumbnail with 4dp padding. Its preview URL
 * passes through absoluteUrl before loading, and a tap reports the result's giphyId.
 */
package nl.wellevik.kampvuur.ui.channels

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import nl.wellevik.kampvuur.data.util.absoluteUrl
import nl.wellevik.kampvuur.network.dto.GiphySearchResultDto
import nl.wellevik.kampvuur.ui.common.StatusAsyncImage

@Composable
internal fun GiphyResultItem(
    items: List<*>,
    index: Int,
    onClick: (String) -> Unit,
) {
    // The list is untyped, so this throws if index is out of range or if the element there is not
    // a GiphySearchResultDto.
    val dto = items[index] as GiphySearchResultDto
    StatusAsyncImage(
        model = absoluteUrl(dto.previewUrl),
        contentDescription = dto.title,
        modifier = Modifier
            .padding(4.dp)
            .size(100.dp)
            .clickable { onClick(dto.giphyId) },
        contentScale = ContentScale.Crop
    )
}

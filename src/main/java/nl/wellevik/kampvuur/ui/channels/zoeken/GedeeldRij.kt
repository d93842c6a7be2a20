/*
 * Renders one result row for a shared link or attachment in a channel search, with a thumbnail
 * beside a text column. The soort decides which fields fill the title and subtitle, and whether
 * the thumbnail is a link icon or comes from the attachment. ondertitel builds the optional second
 * line, and GedeeldMiniatuur fills the fixed square on the left. The row holds no state:
 * everything is derived from item and soort on each composition, and the whole row forwards taps
 * to onOpen.
 */
package nl.wellevik.kampvuur.ui.channels.zoeken

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.InsertDriveFile
import androidx.compose.material.icons.filled.Link
import androidx.compose.material.icons.filled.PlayCircle
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import nl.wellevik.kampvuur.data.chatzoeken.GedeeldItem
import nl.wellevik.kampvuur.data.chatzoeken.GedeeldSoort
import nl.wellevik.kampvuur.data.util.formatRelativeTime
import nl.wellevik.kampvuur.data.util.absoluteUrl
import nl.wellevik.kampvuur.ui.channels.attachments.AttachmentPresentation
import nl.wellevik.kampvuur.ui.channels.attachments.attachmentPresentation
import nl.wellevik.kampvuur.ui.channels.attachments.formatAttachmentSize
import nl.wellevik.kampvuur.ui.common.StatusAsyncImage

/**
 * Eén rij in het **Gedeeld**-paneel van de kanaalzoek: een miniatuur/icoon,
 * de titel (linkkop, resp. bestandsnaam), een optionele regel (site/URL respectievelijk
 * bestandsgrootte), een snippet van het bericht én de afzender + relatieve tijd.
 * Tikken roept [onOpen] aan.
 */
@Composable
fun GedeeldRij(
    item: GedeeldItem,
    soort: GedeeldSoort,
    onOpen: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // clickable is applied before padding, so the padded margin also responds to taps.
    Row(
        modifier = modifier
            .clickable(onClick = onOpen)
            .padding(horizontal = 16.dp, vertical = 10.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        GedeeldMiniatuur(item = item, soort = soort)
        // weight(1f) gives the text column whatever width the 44dp thumbnail leaves, so long
        // titles are ellipsized instead of pushing the row wider.
        Column(modifier = Modifier.weight(1f)) {
            // Every soort other than LINKS is treated as an attachment; an item without an
            // attachment gets an empty title rather than failing.
            val titel = when (soort) {
                GedeeldSoort.LINKS -> item.linkKop
                else -> item.attachment?.originalName ?: ""
            }
            Text(
                text = titel,
                fontSize = 13.sp,
                fontWeight = FontWeight.SemiBold,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
            // When ondertitel returns null, no subtitle Text is emitted at all, so no empty gap
            // appears.
            ondertitel(item, soort)?.let { tekst ->
                Text(
                    text = tekst,
                    fontSize = 11.sp,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    modifier = Modifier.padding(top = 1.dp),
                )
            }
            // A blank fragment skips the snippet line entirely.
            if (item.fragment.isNotBlank()) {
                Text(
                    text = item.fragment,
                    fontSize = 12.sp,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                    modifier = Modifier.padding(top = 2.dp),
                )
            }
            // Afzender + relatieve tijd.
            val auteursregel = listOfNotNull(item.afzender, formatRelativeTime(item.createdAt))
                .joinToString(" · ")
            // listOfNotNull drops a null afzender, so the line then shows only the relative time,
            // with no leading separator.
            Text(
                text = auteursregel,
                fontSize = 11.sp,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                modifier = Modifier.padding(top = 2.dp),
            )
        }
    }
}

/** De regel onder de titel: site en/of URL voor een link, of de bestandsgrootte voor een bijlage. */
private fun ondertitel(item: GedeeldItem, soort: GedeeldSoort): String? = when (soort) {
    // The URL is hidden when it equals linkKop, so a link whose title is its URL is not shown
    // twice. With a site and a different URL the result is "site · url"; with both null the empty
    // join becomes null.
    GedeeldSoort.LINKS -> listOfNotNull(item.linkSite, item.url?.takeIf { it != item.linkKop })
        .joinToString(" · ").ifBlank { null }
    else ->
        item.attachment?.let { formatAttachmentSize(it.sizeBytes) }?.ifBlank { null }
}

/**
 * Every branch fills a 44dp square, so titles line up across rows whatever the thumbnail type.
 */
@Composable
private fun GedeeldMiniatuur(item: GedeeldItem, soort: GedeeldSoort) {
    val bijlage = item.attachment
    // The link icon also serves as a fallback for a non-link item that has no attachment.
    if (soort == GedeeldSoort.LINKS || bijlage == null) {
        Icon(
            Icons.Filled.Link,
            contentDescription = null,
            tint = MaterialTheme.colorScheme.onSurfaceVariant,
            modifier = Modifier.size(44.dp).padding(8.dp),
        )
        // Returning here means the branches below always have a non-null bijlage.
        return
    }
    when (attachmentPresentation(bijlage.kind)) {
        // Image, animated image and sticker kinds load the attachment itself as a thumbnail,
        // cropped to fill the rounded square.
        AttachmentPresentation.IMAGE, AttachmentPresentation.ANIMATED_IMAGE,
        AttachmentPresentation.STICKER -> StatusAsyncImage(
            model = absoluteUrl(bijlage.url),
            contentDescription = bijlage.originalName,
            modifier = Modifier.size(44.dp).clip(RoundedCornerShape(8.dp)),
            contentScale = ContentScale.Crop,
        )
        // Videos get a static play icon; no frame is loaded.
        AttachmentPresentation.VIDEO -> Icon(
            Icons.Filled.PlayCircle, contentDescription = "Video",
            tint = MaterialTheme.colorScheme.onSurfaceVariant,
            modifier = Modifier.size(44.dp).padding(6.dp),
        )
        // Any other file shows a generic document icon.
        AttachmentPresentation.FILE -> Icon(
            Icons.Filled.InsertDriveFile, contentDescription = "Bestand",
            tint = MaterialTheme.colorScheme.onSurfaceVariant,
            modifier = Modifier.size(44.dp).padding(6.dp),
        )
    }
}

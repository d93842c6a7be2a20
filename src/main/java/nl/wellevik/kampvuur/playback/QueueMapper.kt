package nl.wellevik.kampvuur.playback

import android.net.Uri
import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata
import java.io.File
import nl.wellevik.kampvuur.data.util.absoluteUrl
import nl.wellevik.kampvuur.data.util.formatTrackLabel
import nl.wellevik.kampvuur.network.dto.TrackDto

/**
 * Zet de album-tracklijst om naar de [MediaItem]-queue die Media3 nodig heeft.
 *
 * Tracks zonder `audio_url` worden overgeslagen.
 *
 * Als [localFileFor] een [File] retourneert voor het item, wordt die als
 * source gebruikt (offline). Anders valt `QueueMapper` terug op de
 * `audio_url` die [absoluteUrl] omzet.
 */
object QueueMapper {
    fun toMediaItems(
        tracks: List<TrackDto>,
        localFileFor: (Int) -> File? = { null },
    ): List<MediaItem> = tracks
        .filter { it.audioUrl != null }
        .map { track -> toMediaItem(track, localFileFor(track.id)) }

    private fun toMediaItem(track: TrackDto, localFile: File?): MediaItem {
        val metadata = MediaMetadata.Builder()
            .setTitle(formatTrackLabel(track))
            .setArtworkUri(track.thumbnailUrl?.let { Uri.parse(it) })
            .build()
        // A local file always wins over the remote URL, even when audioUrl is present.
        val source: Uri = localFile?.let(Uri::fromFile)
            ?: Uri.parse(absoluteUrl(requireNotNull(track.audioUrl)))
        return MediaItem.Builder()
            .setMediaId(track.id.toString())
            .setUri(source)
            .setMediaMetadata(metadata)
            .build()
    }
}

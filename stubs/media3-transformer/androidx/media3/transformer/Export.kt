// Stand-in for media3-transformer's androidx.media3.transformer export types (EditedMediaItem,
// Effects, Composition, ExportResult, ExportException, ProgressHolder, DefaultEncoderFactory,
// VideoEncoderSettings): they carry the request; the stand-in Transformer encodes none of it.
package androidx.media3.transformer

import android.content.Context
import androidx.media3.common.Effect
import androidx.media3.common.MediaItem
import androidx.media3.common.audio.AudioProcessor

/** A media item with the effects to apply. */
class EditedMediaItem private constructor(val mediaItem: MediaItem, val effects: Effects) {
    class Builder(private val mediaItem: MediaItem) {
        private var effects = Effects(emptyList(), emptyList())

        fun setEffects(effects: Effects): Builder = apply { this.effects = effects }

        fun build(): EditedMediaItem = EditedMediaItem(mediaItem, effects)
    }
}

class Effects(val audioProcessors: List<AudioProcessor>, val videoEffects: List<Effect>)

/** What was exported. */
class Composition internal constructor(val editedMediaItem: EditedMediaItem)

/** The outcome of an export. */
class ExportResult internal constructor()

class ExportException(message: String) : Exception(message)

/** Filled by [Transformer.getProgress] with a percentage. */
class ProgressHolder {
    @JvmField
    var progress: Int = 0
}

/** Encoder choice; there is no encoder to choose here. */
class DefaultEncoderFactory private constructor() {
    class Builder(context: Context) {
        /**
         * The settings are ignored; nothing encodes with them.
         */
        fun setRequestedVideoEncoderSettings(settings: VideoEncoderSettings): Builder = this

        fun build(): DefaultEncoderFactory = DefaultEncoderFactory()
    }
}

class VideoEncoderSettings private constructor(val bitrate: Int) {
    class Builder {
        private var bitrate = 0

        fun setBitrate(bitrate: Int): Builder = apply { this.bitrate = bitrate }

        fun build(): VideoEncoderSettings = VideoEncoderSettings(bitrate)
    }
}

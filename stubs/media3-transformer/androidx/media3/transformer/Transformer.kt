// Stand-in for media3-transformer's androidx.media3.transformer.Transformer: this build has no
// video encoder, so an export transcodes nothing, writes no file and reports an error, after
// which the caller keeps the original.
package androidx.media3.transformer

import android.content.Context
import android.os.Handler
import android.os.Looper

/** Exports an [EditedMediaItem] to a file; reports the outcome to its listeners on its looper. */
class Transformer private constructor(looper: Looper) {
    private val handler = Handler(looper)
    private val listeners = mutableListOf<Listener>()

    class Builder(context: Context) {
        // Mime types and the encoder factory are ignored; nothing is encoded.
        fun setVideoMimeType(videoMimeType: String): Builder = this

        fun setAudioMimeType(audioMimeType: String): Builder = this

        fun setEncoderFactory(encoderFactory: DefaultEncoderFactory): Builder = this

        fun build(): Transformer = Transformer(Looper.myLooper() ?: Looper.getMainLooper())
    }

    interface Listener {
        fun onCompleted(composition: Composition, exportResult: ExportResult) {}

        fun onError(composition: Composition, exportResult: ExportResult, exportException: ExportException) {}
    }

    fun addListener(listener: Listener) {
        listeners += listener
    }

    /** Reports, on the looper, that nothing was exported to [path]. */
    fun start(editedMediaItem: EditedMediaItem, path: String) {
        val error = ExportException("media3-transformer stand-in: no encoder in this build, $path not written")
        handler.post { listeners.toList().forEach { it.onError(Composition(editedMediaItem), ExportResult(), error) } }
    }

    fun cancel() {
        handler.removeCallbacksAndMessages(null)
    }

    /** No export ever runs, so there is never progress to give. */
    fun getProgress(progressHolder: ProgressHolder): Int = PROGRESS_STATE_NOT_STARTED

    companion object {
        const val PROGRESS_STATE_NOT_STARTED = 0
        const val PROGRESS_STATE_AVAILABLE = 2
    }
}

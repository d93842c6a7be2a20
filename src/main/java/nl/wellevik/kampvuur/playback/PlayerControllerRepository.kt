/*
 * Holds one Media3 MediaController connected to the session of PlaybackService and loads queues
 * into it. connect returns the cached controller, or builds one asynchronously and suspends until
 * that finishes, then caches it. disconnect releases it, so the next connect builds a new one.
 */
package nl.wellevik.kampvuur.playback

import android.content.ComponentName
import android.content.Context
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.session.MediaController
import androidx.media3.session.SessionToken
import com.google.common.util.concurrent.ListenableFuture
import com.google.common.util.concurrent.MoreExecutors
import kotlinx.coroutines.suspendCancellableCoroutine
import java.util.concurrent.ExecutionException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/**
 * Bewaart één [MediaController]. Idempotent — `connect` kan meerdere keren
 * worden aangeroepen zonder dat er meerdere verbindingen ontstaan.
 */
class PlayerControllerRepository(private val context: Context) {

    /**
     * It is only set after a successful build, so a failed or cancelled connect leaves it null and
     * a later call tries again.
     */
    private var controller: MediaController? = null

    suspend fun connect(): MediaController {
        controller?.let { return it }
        val token = SessionToken(context, ComponentName(context, PlaybackService::class.java))
        return MediaController.Builder(context, token).buildAsync().awaitController().also {
            controller = it
        }
    }

    fun disconnect() {
        controller?.release()
        controller = null
    }

    /**
     * Vervang de huidige queue en spring naar [resumeMediaId] als die in de
     * queue staat. De speler wordt voorbereid maar niet automatisch gestart.
     */
    fun setQueue(
        controller: MediaController,
        mediaItems: List<MediaItem>,
        resumeMediaId: String?,
    ) {
        controller.setMediaItems(mediaItems)
        controller.prepare()
        // startIndex is -1 when resumeMediaId is null or not in the list, and the player then
        // stays on the first item. Example: ids "4", "7", "9" with "7" give index 1.
        val startIndex = resumeMediaId?.let { id ->
            mediaItems.indexOfFirst { it.mediaId == id }
        } ?: -1
        if (startIndex >= 0) {
            // C.TIME_UNSET seeks to the default position of the item rather than a fixed offset.
            controller.seekTo(startIndex, C.TIME_UNSET)
        }
    }
}

/**
 * Turns the Guava future into a suspending call. The listener runs directly on the thread that
 * completes the future, so get() returns without blocking.
 */
private suspend fun <T> ListenableFuture<T>.awaitController(): T =
    suspendCancellableCoroutine { cont ->
        addListener({
            val result = try {
                get()
            } catch (e: Exception) {
                // Unwraps ExecutionException so callers see the error from the build itself, while
                // other exceptions pass through unchanged.
                cont.resumeWithException((e as? ExecutionException)?.cause ?: e)
                return@addListener
            }
            cont.resume(result)
        }, MoreExecutors.directExecutor())
        // Cancelling the coroutine cancels the future without interrupting it.
        cont.invokeOnCancellation { cancel(false) }
    }

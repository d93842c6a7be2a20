/*
 * Keeps track recordings offline as "<id>.audio" files and publishes each track's DownloadState in
 * one StateFlow map. Construction deletes leftover ".tmp" files and seeds the map from the audio
 * files already present. download streams into a ".tmp" file on an IO coroutine, reports progress,
 * then renames the file to ".audio". activeJobs prevents duplicate downloads and lets remove
 * cancel a running one. toggle picks download or remove from the state the caller passes in.
 */
package nl.wellevik.kampvuur.data.download

import android.content.Context
import java.io.File
import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import nl.wellevik.kampvuur.data.util.absoluteUrl
import nl.wellevik.kampvuur.network.dto.TrackDto
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Offline bewaren van opnames. Downloads leven in de app-interne opslag.
 */
class TrackDownloadRepository(
    context: Context,
    private val okHttpClient: OkHttpClient,
    private val scope: CoroutineScope,
) {
    private val downloadsDir = File(context.filesDir, "downloads").apply { mkdirs() }

    /**
     * A track with no entry counts as NotDownloaded (see stateFor); entries change only through
     * update, so collectors always receive a new map.
     */
    private val _states = MutableStateFlow<Map<Int, DownloadState>>(emptyMap())
    val states: StateFlow<Map<Int, DownloadState>> = _states.asStateFlow()

    /**
     * Each access locks this map, because download, the coroutine's finally block and remove reach
     * it from different threads.
     */
    private val activeJobs = mutableMapOf<Int, Job>()

    init {
        // Opruimen van eventuele halve downloads uit een eerdere (afgebroken) sessie
        downloadsDir.listFiles()?.forEach { if (it.extension == "tmp") it.delete() }
        scanExisting()
    }

    /** Bepaal de init-state van de al-aanwezige bestanden */
    private fun scanExisting() {
        // "42.audio" becomes entry 42 while "abc.audio" is dropped, since toIntOrNull returns
        // null; a null listFiles result gives an empty map.
        val existing = downloadsDir.listFiles()
            ?.filter { it.extension == "audio" }
            ?.mapNotNull { file -> file.nameWithoutExtension.toIntOrNull()?.let { it to DownloadState.Downloaded(file) } }
            ?.toMap()
            .orEmpty()
        _states.value = existing
    }

    fun stateFor(trackId: Int): DownloadState = _states.value[trackId] ?: DownloadState.NotDownloaded

    fun localFile(trackId: Int): File? = (_states.value[trackId] as? DownloadState.Downloaded)?.file

    /**
     * Start de download van [track] als die nog niet loopt. Idempotent: een tweede
     * aanroep tijdens een lopende download doet niets.
     */
    fun download(track: TrackDto) {
        // A track without an audio URL is ignored and its state stays unchanged.
        val audioUrl = track.audioUrl ?: return
        if (synchronized(activeJobs) { activeJobs[track.id]?.isActive == true }) return
        // Writing to a temp file first means an ".audio" file exists only once it is complete,
        // which scanExisting relies on.
        val tmp = File(downloadsDir, "${track.id}.tmp")
        val dest = File(downloadsDir, "${track.id}.audio")
        scope.launch(Dispatchers.IO) {
            _states.update { it + (track.id to DownloadState.Downloading(0f)) }
            try {
                val request = Request.Builder().url(absoluteUrl(audioUrl)).build()
                okHttpClient.newCall(request).execute().use { response ->
                    if (!response.isSuccessful) throw IOException("HTTP ${response.code}")
                    val body = response.body ?: throw IOException("Lege respons")
                    // When the length is unknown (-1), progress is never updated and stays at 0f.
                    val total = body.contentLength()
                    var downloaded = 0L
                    tmp.outputStream().use { out ->
                        body.byteStream().use { input ->
                            val buffer = ByteArray(64 * 1024)
                            while (true) {
                                // Checking every 64 KiB chunk lets remove stop the loop quickly;
                                // the cancellation exception is not an IOException, so only
                                // finally runs.
                                ensureActive()
                                val read = input.read(buffer)
                                if (read == -1) break
                                out.write(buffer, 0, read)
                                downloaded += read
                                if (total > 0) {
                                    // For example, 32768 of 131072 bytes gives 0.25.
                                    val progress = (downloaded.toFloat() / total).coerceIn(0f, 1f)
                                    // Without this check, a cancelled download could re-add an
                                    // entry that remove has just dropped.
                                    ensureActive()
                                    _states.update { it + (track.id to DownloadState.Downloading(progress)) }
                                }
                            }
                        }
                    }
                }
                ensureActive()
                // renameTo reports failure by returning false, which is turned into a Failed
                // state.
                if (!tmp.renameTo(dest)) throw IOException("Kon bestand niet opslaan")
                _states.update { it + (track.id to DownloadState.Downloaded(dest)) }
            } catch (e: IOException) {
                tmp.delete()
                // A cancelled job throws here instead of recording Failed.
                ensureActive()
                _states.update { it + (track.id to DownloadState.Failed(e.message ?: "Download mislukt")) }
            } finally {
                synchronized(activeJobs) {
                    // The identity check removes only this coroutine's own entry, not a newer job
                    // registered for the same id.
                    if (activeJobs[track.id] === coroutineContext[Job]) activeJobs.remove(track.id)
                }
            }
        }.also { job -> synchronized(activeJobs) { activeJobs[track.id] = job } }
    }

    /**
     * De downloadknop: een opname die niet (goed) offline staat wordt opgehaald; een lopende
     * download wordt afgebroken en een bewaard bestand gewist.
     */
    fun toggle(track: TrackDto, state: DownloadState) = when (state) {
        // A failed download is retried.
        DownloadState.NotDownloaded, is DownloadState.Failed -> download(track)
        is DownloadState.Downloading, is DownloadState.Downloaded -> remove(track.id)
    }

    fun remove(trackId: Int) {
        // The job is taken out under the lock but cancelled outside it.
        synchronized(activeJobs) { activeJobs.remove(trackId) }?.cancel()
        localFile(trackId)?.delete()
        File(downloadsDir, "$trackId.tmp").delete()
        _states.update { it - trackId }
    }
}

package nl.wellevik.kampvuur.data.upload

import android.content.ContentResolver
import android.content.Context
import android.net.Uri

import java.util.concurrent.CancellationException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

import nl.wellevik.kampvuur.data.chat.ChatRepository
import nl.wellevik.kampvuur.data.connectivity.ConnectivityObserver
import nl.wellevik.kampvuur.data.util.ApiResult
import nl.wellevik.kampvuur.network.upload.uriDisplayName
import nl.wellevik.kampvuur.network.upload.uriLength
import nl.wellevik.kampvuur.upload.AttachmentUploadService

/**
 * Draagt één kanaal-bijlage-upload. Start een coroutine op zijn eigen scope
 * en stelt [current] bloot zodat de [AttachmentUploadService] en de UI
 * kunnen volgen zonder dat de upload aan de lifecycle van een scherm hangt.
 *
 * Nooit meer dan één upload tegelijk: [start] weigert als er al iets draait.
 *
 * Routering op basis van bestandsgrootte: kleine uploads gaan via
 * [ChatRepository.uploadAttachment]; grotere via het resumable-pad. De
 * grens zit in [shouldUploadResumably].
 */
class AttachmentUploadManager(
    private val context: Context,
    private val contentResolver: ContentResolver,
    private val chatRepository: ChatRepository,
    private val resumableUploadRepository: ResumableUploadRepository,
    private val connectivityObserver: ConnectivityObserver,
    private val scope: CoroutineScope,
) {
    private val _current = MutableStateFlow<AttachmentUpload?>(null)
    val current: StateFlow<AttachmentUpload?> = _current.asStateFlow()

    private var job: Job? = null

    /** @return `false` als er al een upload draait. */
    fun start(channelId: Int, uri: Uri, onFinished: (() -> Unit)? = null): Boolean {
        val active = job
        // A finished or cancelled job no longer blocks a new start; only a job that is still
        // active makes this return false.
        if (active != null && active.isActive) return false
        // Metering is read once, before launch, so a network change during the upload does not
        // change the value passed to the resumable path.
        val metered = connectivityObserver.isMetered
        // Running is published before the service starts and before the coroutine runs, so
        // observers never see null between start and the first report.
        _current.value = AttachmentUpload.Running(channelId, null, UploadProgress(UploadPhase.VOORBEREIDEN, null))
        AttachmentUploadService.start(context)
        job = scope.launch {
            try {
                val mimeType = runCatching { contentResolver.getType(uri) }.getOrNull()
                    ?: "application/octet-stream"
                val name = runCatching { uriDisplayName(contentResolver, uri, mimeType) }.getOrNull()
                // Lengte bepaalt het pad; -1 als die niet te bepalen is.
                val length = runCatching { uriLength(contentResolver, uri) }.getOrDefault(-1L)

                // Repeated so that the filename is filled in once it is known; the progress stays
                // at the preparing phase.
                report(channelId, name, UploadProgress(UploadPhase.VOORBEREIDEN, null))
                val result = try {
                    if (shouldUploadResumably(length)) {
                        resumableUploadRepository.upload(
                            uri = uri,
                            isMetered = metered,
                            onResumed = { resumedAtBytes -> reportResume(channelId, resumedAtBytes) },
                        ) { progress -> report(channelId, name, progress) }
                    } else {
                        chatRepository.uploadAttachment(uri) { fraction ->
                            report(channelId, name, UploadProgress(UploadPhase.UPLOADEN, fraction))
                        }
                    }
                } catch (e: CancellationException) {
                    // Cancellation is rethrown so that cancel stops the job instead of being
                    // turned into a Failed state.
                    throw e
                } catch (e: Exception) {
                    ApiResult.Failure(statusCode = null, detail = e.message, isNetworkError = false)
                }
                // This replaces whatever state is current without checking the channel, so a state
                // cleared by cancel can be overwritten here if the job has not stopped yet.
                _current.value = when (result) {
                    is ApiResult.Success -> AttachmentUpload.Done(channelId, result.value)
                    is ApiResult.Failure -> AttachmentUpload.Failed(
                        channelId = channelId,
                        statusCode = result.statusCode,
                        detail = result.detail,
                        isNetworkError = result.isNetworkError,
                    )
                }
            } finally {
                // Ook bij een fout of annulering de aanroeper inlichten.
                onFinished?.invoke()
            }
        }
        return true
    }

    /**
     * Breekt een lopende upload af en wist de staat.
     */
    fun cancel() {
        // The reference is cleared at once, so a following start is allowed even while the old job
        // is still winding down.
        job?.cancel()
        job = null
        _current.value = null
    }

    /**
     * Wist een afgeronde state (klaar/fout) van [channelId] zodra de UI die
     * heeft opgepakt.
     *
     * Een lopende upload of de state van een ander kanaal blijft ongemoeid.
     */
    fun consume(channelId: Int) {
        val cur = _current.value
        // Running is skipped so the UI cannot wipe an upload that is still in progress.
        if (cur != null && cur !is AttachmentUpload.Running && cur.channelId == channelId) {
            _current.value = null
        }
    }

    /**
     * Werkt de [AttachmentUpload.Running]-voortgang voor [channelId] bij als
     * die nog de actieve upload is. `filename` wordt alleen overschreven als
     * een niet-null waarde is meegegeven. Geen-op cross-channel: als een andere
     * upload actief is (of er geen is), blijft de state ongemoeid.
     */
    private fun report(
        channelId: Int,
        filename: String?,
        progress: UploadProgress,
    ) {
        // Reports that arrive after cancel or after a Done or Failed state find no Running state
        // and are dropped.
        val cur = _current.value as? AttachmentUpload.Running ?: return
        if (cur.channelId != channelId) return
        _current.value = cur.copy(filename = filename ?: cur.filename, progress = progress)
    }

    /**
     * Meldt dat de actieve upload voor [channelId] hervat vanaf [resumedAtBytes].
     * Enkel een Running-state krijgt de offset; geen-op cross-channel, net als [report].
     */
    private fun reportResume(channelId: Int, resumedAtBytes: Long) {
        val cur = _current.value as? AttachmentUpload.Running ?: return
        if (cur.channelId != channelId) return
        _current.value = cur.copy(resumedFromBytes = resumedAtBytes)
    }
}

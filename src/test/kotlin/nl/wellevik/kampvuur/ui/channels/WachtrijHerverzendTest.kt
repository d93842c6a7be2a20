package nl.wellevik.kampvuur.ui.channels

import android.net.ConnectivityManager
import android.os.Looper
import java.net.ServerSocket
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import kotlinx.coroutines.runBlocking
import nl.wellevik.kampvuur.backend.kanaalVan
import nl.wellevik.kampvuur.backend.praat
import nl.wellevik.kampvuur.data.util.ApiResult
import nl.wellevik.kampvuur.network.dto.ChannelDto
import nl.wellevik.kampvuur.network.ServerConfig
import nl.wellevik.kampvuur.ui.StandInApp
import nl.wellevik.kampvuur.ui.common.simpleViewModelFactory
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetwork

/**
 * A channel message that could not leave shows as failed at once, waits in the send queue, and goes
 * when the channel opens (anew, or back on screen) with the network up, or when the network comes back.
 */
@RunWith(RobolectricTestRunner::class)
class WachtrijHerverzendTest : StandInApp() {
    /**
     * Both instances built here share the container's verzendWachtrij, so a later one sees an
     * earlier one's queue.
     */
    private fun kanaalScherm(dto: ChannelDto, ik: Int) =
        ChannelDetailViewModel(
            container.chatRepository, container.membersRepository, container.channelLidmaatschapRepository,
            container.voiceRepository, container.presenceApi, container.channelNotificationsRepository,
            container.samenvattingRepository, container.pushNotificationCanceller, container.attachmentDownloadRepository,
            container.mediaShrinker, container.attachmentUploadManager, container.connectivityObserver,
            container.chatBerichtenCache, container.verzendWachtrij, container.spoilerpoort, container.appVoorgrond.actief,
            dto, ik,
        )

    @Test
    fun aQueuedMessageGoesWhenTheChannelOpensAgainAndWhenTheNetworkComesBack() {
        val anna = lid("Anna")
        val kanaal = backend.kanaalVan(anna, "Algemeen")
        val dto = (runBlocking { container.channelRepository.getChannels() } as ApiResult.Success).value.single()
        // The open channel keeps its ViewModel in its own store; clearing that closes the channel.
        val eerste = ViewModelStore()
        // Held in a ViewModelStore so clearing it ends the ViewModel as closing the channel does.
        val vm = ViewModelProvider(eerste, simpleViewModelFactory { kanaalScherm(dto, anna.id) })[ChannelDetailViewModel::class.java]
        wachtOp { !vm.uiState.value.isLoading }

        // The server is in trouble: the message stays as failed and is queued.
        backend.storingen += "POST /api/chat/messages"
        vm.onSend("Ik breng de gitaar mee")
        wachtOp { vm.uiState.value.pendingMessages.singleOrNull()?.status == SendStatus.FAILED }
        // The queue is read per channel; only the message bodies are compared.
        wachtOp { runBlocking { container.verzendWachtrij.lees(kanaal.id) }.map { it.body } == listOf("Ik breng de gitaar mee") }

        // The server answers again; the channel is closed and opens anew with the network up, and sends its queue.
        backend.storingen.clear()
        // The first channel is closed before reopening, so the new instance alone sends the queued
        // message.
        eerste.clear()
        val weer = vm { kanaalScherm(dto, anna.id) }
        wachtOp { backend.praat.berichten.map { it.tekst } == listOf("Ik breng de gitaar mee") }
        wachtOp { weer.uiState.value.pendingMessages.isEmpty() }

        // The open channel comes back on screen (its ViewModel kept) after a failed send: the queue goes out.
        backend.storingen += "POST /api/chat/messages"
        weer.onSend("Ik neem de marshmallows")
        wachtOp { weer.uiState.value.pendingMessages.singleOrNull()?.status == SendStatus.FAILED }
        backend.storingen.clear()
        // Reopening the same ViewModel must also send what failed while it was open.
        weer.onReopened(dto)
        wachtOp { weer.uiState.value.pendingMessages.isEmpty() }

        // No network: the message waits until ConnectivityManager reports the network back.
        val poort = ServerSocket(0).use { it.localPort }
        ServerConfig.setOverride(app, "http://127.0.0.1:$poort/")
        weer.onSend("Wie heeft de tent?")
        wachtOp { weer.uiState.value.pendingMessages.singleOrNull()?.status == SendStatus.FAILED }
        ServerConfig.setOverride(app, backend.url)
        val netwerk = ShadowNetwork.newInstance(1)
        val terugmeldingen = shadowOf(app.getSystemService(ConnectivityManager::class.java)).networkCallbacks
        // Lost first, handled on the main looper, then available: the return is a change from no
        // network.
        terugmeldingen.forEach { it.onLost(netwerk) }
        shadowOf(Looper.getMainLooper()).idle()
        terugmeldingen.forEach { it.onAvailable(netwerk) }
        wachtOp { weer.uiState.value.pendingMessages.isEmpty() }
        // All three arrive in the order sent, and the queue ends empty.
        assertEquals(listOf("Ik breng de gitaar mee", "Ik neem de marshmallows", "Wie heeft de tent?"), backend.praat.berichten.map { it.tekst })
        assertTrue(runBlocking { container.verzendWachtrij.lees(kanaal.id) }.isEmpty())
    }
}

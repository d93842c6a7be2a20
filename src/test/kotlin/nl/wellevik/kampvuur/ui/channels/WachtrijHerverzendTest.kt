package nl.wellevik.kampvuur.ui.channels

import android.net.ConnectivityManager
import android.os.Looper
import java.net.ServerSocket
import kotlinx.coroutines.runBlocking
import nl.wellevik.kampvuur.backend.kanaalVan
import nl.wellevik.kampvuur.backend.praat
import nl.wellevik.kampvuur.data.util.ApiResult
import nl.wellevik.kampvuur.network.ServerConfig
import nl.wellevik.kampvuur.ui.StandInApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetwork

/** J148: a channel message that could not leave waits in the send queue and goes once the network is back. */
@RunWith(RobolectricTestRunner::class)
class WachtrijHerverzendTest : StandInApp() {
    @Test
    fun j148_aMessageSentOfflineIsQueuedAndResentWhenTheNetworkComesBack() {
        val anna = lid("Anna")
        val kanaal = backend.kanaalVan(anna, "Algemeen")
        val dto = (runBlocking { container.channelRepository.getChannels() } as ApiResult.Success).value.single()
        val vm = ChannelDetailViewModel(
            container.chatRepository, container.membersRepository, container.channelLidmaatschapRepository,
            container.voiceRepository, container.presenceApi, container.channelNotificationsRepository,
            container.samenvattingRepository, container.pushNotificationCanceller, container.attachmentDownloadRepository,
            container.mediaShrinker, container.attachmentUploadManager, container.connectivityObserver,
            container.chatBerichtenCache, container.verzendWachtrij, container.spoilerpoort, container.appVoorgrond.actief,
            dto, anna.id,
        )
        wachtOp { !vm.uiState.value.isLoading }

        val poort = ServerSocket(0).use { it.localPort }
        ServerConfig.setOverride(app, "http://127.0.0.1:$poort/")
        vm.onSend("Wie heeft de tent?")
        wachtOp { vm.uiState.value.pendingMessages.singleOrNull()?.status == SendStatus.FAILED }
        assertEquals(listOf("Wie heeft de tent?"), runBlocking { container.verzendWachtrij.lees(kanaal.id) }.map { it.body })

        // The network goes and comes back, as ConnectivityManager reports it.
        ServerConfig.setOverride(app, backend.url)
        val netwerk = ShadowNetwork.newInstance(1)
        val terugmeldingen = shadowOf(app.getSystemService(ConnectivityManager::class.java)).networkCallbacks
        terugmeldingen.forEach { it.onLost(netwerk) }
        shadowOf(Looper.getMainLooper()).idle()
        terugmeldingen.forEach { it.onAvailable(netwerk) }
        wachtOp { vm.uiState.value.pendingMessages.isEmpty() }
        assertEquals(listOf("Wie heeft de tent?"), backend.praat.berichten.map { it.tekst })
        assertTrue(runBlocking { container.verzendWachtrij.lees(kanaal.id) }.isEmpty())
    }
}

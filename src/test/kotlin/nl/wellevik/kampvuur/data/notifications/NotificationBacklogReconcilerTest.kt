/*
 * Runs in Robolectric on StandInApp's app, container and backend. A mention push is fed straight
 * into KampvuurMessagingService, and NotificationBacklogReconciler.reconcile runs once before
 * chatRepository.markChannelRead and once after it. The count of shown notifications must go from
 * 1 to 0.
 */
package nl.wellevik.kampvuur.data.notifications

import android.app.NotificationManager
import androidx.core.os.bundleOf
import com.google.firebase.messaging.RemoteMessage
import kotlinx.coroutines.runBlocking
import nl.wellevik.kampvuur.backend.berichtVan
import nl.wellevik.kampvuur.backend.kanaalVan
import nl.wellevik.kampvuur.push.KampvuurMessagingService
import nl.wellevik.kampvuur.ui.StandInApp
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** On coming to the foreground, chat notifications go once the server counts no unread mention. */
@RunWith(RobolectricTestRunner::class)
class NotificationBacklogReconcilerTest : StandInApp() {
    private val manager = app.getSystemService(NotificationManager::class.java)!!

    @Test
    fun notificationsStayWhileAMentionIsUnreadAndGoOnceItIsRead() {
        val bram = backend.voegLidToe("Bram", "bram", "x")
        val anna = lid("Anna")
        val kamp = backend.kanaalVan(bram, "kamp", leden = listOf(bram, anna))
        backend.berichtVan(bram, kamp, "@anna kom je?")
        // setupService builds the service through its lifecycle so onMessageReceived can post; the
        // push data values are strings, so channel_id carries kamp's id as text.
        Robolectric.setupService(KampvuurMessagingService::class.java).onMessageReceived(
            RemoteMessage(bundleOf("soort" to "vermelding", "titel" to "Bram in #kamp", "tekst" to "@anna kom je?", "channel_id" to "${kamp.id}")),
        )

        runBlocking { container.notificationBacklogReconciler.reconcile() }
        // After the first reconcile the notification is still shown, because the mention in kamp
        // is still unread.
        assertEquals(1, manager.activeNotifications.size)

        // Marking the channel read is what lets the next reconcile clear the notification.
        runBlocking { container.chatRepository.markChannelRead(kamp.id) }
        runBlocking { container.notificationBacklogReconciler.reconcile() }
        assertEquals(0, manager.activeNotifications.size)
    }
}

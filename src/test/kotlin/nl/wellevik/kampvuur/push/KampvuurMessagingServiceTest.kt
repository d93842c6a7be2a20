/*
 * Feeds data pushes to KampvuurMessagingService and inspects the notifications that result: their
 * content intents, the chat reply and mark-read actions, and their removal by a revocation push.
 * Notifications are found by the int extras that PushNotificationCanceller defines, which are also
 * what a revocation matches on.
 */
package nl.wellevik.kampvuur.push

import android.app.NotificationManager
import android.content.Context
import androidx.core.app.NotificationCompat
import androidx.core.os.bundleOf
import androidx.test.core.app.ApplicationProvider
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Pushes become notifications that open their target, and a revocation push takes them away. */
@RunWith(RobolectricTestRunner::class)
class KampvuurMessagingServiceTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    private val manager = context.getSystemService(NotificationManager::class.java)!!
    private val service = Robolectric.setupService(KampvuurMessagingService::class.java)

    /**
     * Only the data bundle is set, since these pushes carry all their fields as data.
     */
    private fun push(vararg data: Pair<String, String>) = service.onMessageReceived(RemoteMessage(bundleOf(*data)))

    private fun shown(key: String, value: Int) =
        manager.activeNotifications.single { it.notification.extras.getInt(key, -1) == value }.notification

    @Test
    fun pushesOpenTheirTargetAndARevocationRemovesThem() {
        push(
            "soort" to "vermelding", "titel" to "Anna in #kamp", "tekst" to "@jij kom je?",
            "channel_id" to "7", "message_id" to "70", "channel_name" to "kamp", "afzender_naam" to "Anna",
        )
        push("soort" to "dm_bericht", "titel" to "Bram", "tekst" to "Nieuw privébericht", "van_member_id" to "5")
        push("soort" to "wensen", "titel" to "Nieuwe wens", "tekst" to "Tent met luifel", "wens_id" to "3")
        // A vermelding push without text shows nothing, so four pushes give three notifications.
        push("soort" to "vermelding", "titel" to "Zonder tekst", "channel_id" to "7")
        assertEquals(3, manager.activeNotifications.size)

        val chat = shown(PushNotificationCanceller.EXTRA_KANAAL_ID, 7)
        val open = shadowOf(chat.contentIntent).savedIntent
        // Deep-link ids travel as strings, while the notification's own extra holds the channel as
        // an int.
        assertEquals("7", open.getStringExtra("deeplink_channel_id"))
        assertEquals("70", open.getStringExtra("deeplink_message_id"))
        val reply = NotificationCompat.getAction(chat, 0)!!
        assertEquals("key_text_reply", reply.remoteInputs!!.single().resultKey)
        val replyIntent = shadowOf(reply.actionIntent).savedIntent
        assertEquals(ChatNotificationActionReceiver.ACTION_REPLY, replyIntent.action)
        assertEquals(7, replyIntent.getIntExtra(ChatNotificationActionReceiver.EXTRA_CHANNEL_ID, -1))
        val id = manager.activeNotifications.single { it.notification === chat }.id
        // The reply intent carries the id of the posted notification, so the receiver can act on
        // that same notification.
        assertEquals(id, replyIntent.getIntExtra(ChatNotificationActionReceiver.EXTRA_NOTIFICATION_ID, -1))
        assertEquals(
            ChatNotificationActionReceiver.ACTION_MARK_READ,
            shadowOf(NotificationCompat.getAction(chat, 1)!!.actionIntent).savedIntent.action,
        )
        val dm = shown(PushNotificationCanceller.EXTRA_DM_VAN_MEMBER_ID, 5)
        assertEquals("5", shadowOf(dm.contentIntent).savedIntent.getStringExtra("deeplink_dm_member_id"))

        // A revocation uses type instead of soort and lists its ids as JSON arrays; channel 7 and
        // sender 5 are removed, and the wish notification stays.
        push("type" to "intrekken", "channel_ids" to "[7]", "dm_van_member_ids" to "[5]")
        val wens = manager.activeNotifications.single().notification
        assertEquals("3", shadowOf(wens.contentIntent).savedIntent.getStringExtra("deeplink_wens_id"))
    }
}

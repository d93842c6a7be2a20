/*
 * Posts notifications tagged with channel, message and DM-sender extras next to an untagged one,
 * applies NotificationRevocation values through NotificationRevoker, and checks which notification
 * ids remain. postAll gives a fixed set: ids 1 and 2 in channel 7, id 3 in channel 8, ids 4 and 5
 * as DMs from members 5 and 6, and id 6 untagged.
 */
package nl.wellevik.kampvuur.push

import android.app.Application
import android.app.NotificationManager
import android.content.Context
import androidx.core.app.NotificationCompat
import androidx.core.os.bundleOf
import androidx.test.core.app.ApplicationProvider
import nl.wellevik.kampvuur.R
import nl.wellevik.kampvuur.data.notifications.NotificationRevocation
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Which notifications a revocation (WebSocket or push) takes away, and which it leaves. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class NotificationRevokerTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    private val manager = context.getSystemService(NotificationManager::class.java)!!
    private val revoker = NotificationRevoker(PushNotificationCanceller(context))

    private fun post(id: Int, vararg extras: Pair<String, Int>) {
        val notification = NotificationCompat.Builder(context, "berichten")
            .setSmallIcon(R.mipmap.ic_launcher_foreground)
            .addExtras(bundleOf(*extras))
            .build()
        // Posted straight to the system manager, so the revoker finds them among the active
        // notifications.
        manager.notify(id, notification)
    }

    private fun shown(): Set<Int> = manager.activeNotifications.map { it.id }.toSet()

    private fun postAll() {
        post(1, PushNotificationCanceller.EXTRA_KANAAL_ID to 7, PushNotificationCanceller.EXTRA_BERICHT_ID to 70)
        post(2, PushNotificationCanceller.EXTRA_KANAAL_ID to 7, PushNotificationCanceller.EXTRA_BERICHT_ID to 71)
        post(3, PushNotificationCanceller.EXTRA_KANAAL_ID to 8, PushNotificationCanceller.EXTRA_BERICHT_ID to 80)
        post(4, PushNotificationCanceller.EXTRA_DM_VAN_MEMBER_ID to 5)
        post(5, PushNotificationCanceller.EXTRA_DM_VAN_MEMBER_ID to 6)
        // Not a chat notification (music, location, voice, upload): never revoked.
        post(6)
    }

    @Test
    fun badgeZeroClearsAllChatButNothingElse() {
        postAll()
        revoker.apply(NotificationRevocation(badge = 0))
        // Badge 0 removes every tagged notification, 1 to 5, and leaves the untagged 6.
        assertEquals(setOf(6), shown())
    }

    @Test
    fun idsRevokeOnlyTheirOwnMessagesChannelsAndSenders() {
        postAll()
        revoker.apply(NotificationRevocation(messageIds = listOf(80), channelIds = listOf(7), dmVanMemberIds = listOf(5), badge = 2))
        // Message 80 takes 3, channel 7 takes 1 and 2, and sender 5 takes 4; badge 2 removes
        // nothing on its own, so 5 and 6 remain.
        assertEquals(setOf(5, 6), shown())
    }

    @Test
    fun noIdsAndANonZeroBadgeLeaveEverything() {
        postAll()
        revoker.apply(NotificationRevocation(badge = 3))
        // An id that matches no notification cancels nothing.
        revoker.apply(NotificationRevocation(messageIds = listOf(999)))
        assertEquals(setOf(1, 2, 3, 4, 5, 6), shown())
    }
}

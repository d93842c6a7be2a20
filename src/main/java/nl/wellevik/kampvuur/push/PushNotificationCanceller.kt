package nl.wellevik.kampvuur.push

import android.content.Context
import android.os.Bundle
import androidx.core.app.NotificationManagerCompat

/**
 * Haalt chatmeldingen weg die al gelezen of ingetrokken zijn. Elke chatmelding van
 * [KampvuurMessagingService] draagt in haar extras het kanaal en bericht ([EXTRA_KANAAL_ID],
 * [EXTRA_BERICHT_ID]) of de afzender van het privébericht ([EXTRA_DM_VAN_MEMBER_ID]); daarop wordt
 * gezocht. Meldingen zonder die extras (muziek, locatie, voice, upload) blijven altijd staan.
 */
class PushNotificationCanceller(context: Context) {
    private val manager = NotificationManagerCompat.from(context)

    /** Alle kanaal- en privéberichtmeldingen. */
    fun cancelAllChatMessageNotifications() =
        cancelWhere { it.containsKey(EXTRA_KANAAL_ID) || it.containsKey(EXTRA_DM_VAN_MEMBER_ID) }

    /**
     * A notification without the extra reads as -1, so it only matches if -1 itself is passed.
     */
    fun cancelChannelNotifications(channelId: Int) = cancelWhere { it.getInt(EXTRA_KANAAL_ID, -1) == channelId }

    fun cancelMessageNotifications(messageId: Int) = cancelWhere { it.getInt(EXTRA_BERICHT_ID, -1) == messageId }

    /** Privéberichtmeldingen van [otherMemberId]. */
    fun cancelDmNotifications(otherMemberId: Int) =
        cancelWhere { it.getInt(EXTRA_DM_VAN_MEMBER_ID, -1) == otherMemberId }

    /**
     * Reads the notifications shown right now and cancels each match by its own tag and id,
     * because a notification posted with a tag is only cancelled with that tag.
     */
    private fun cancelWhere(match: (Bundle) -> Boolean) {
        manager.activeNotifications
            .filter { match(it.notification.extras) }
            .forEach { manager.cancel(it.tag, it.id) }
    }

    companion object {
        const val EXTRA_KANAAL_ID = "nl.wellevik.kampvuur.kanaal_id"
        const val EXTRA_BERICHT_ID = "nl.wellevik.kampvuur.bericht_id"
        const val EXTRA_DM_VAN_MEMBER_ID = "nl.wellevik.kampvuur.dm_van_member_id"
    }
}

package nl.wellevik.kampvuur.push

import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.core.app.RemoteInput
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import nl.wellevik.kampvuur.MusicListApplication
import nl.wellevik.kampvuur.R
import nl.wellevik.kampvuur.data.util.ApiResult

/**
 * Actions vanuit de chat-notificatie:
 *  - REPLY: RemoteInput-tekst wordt verzonden via ChatRepository. Bij succes wissen we de
 *    notificatie. Bij falen blijft de eigen-reply in de history staan met een
 *    "niet verstuurd"-suffix zodat de gebruiker het kan zien en opnieuw tappen om te proberen.
 *  - MARK_READ: alle berichten en mentions van dit kanaal op server-side als gelezen.
 */
class ChatNotificationActionReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        val channelId = intent.getIntExtra(EXTRA_CHANNEL_ID, -1)
        val notificationId = intent.getIntExtra(EXTRA_NOTIFICATION_ID, -1)
        // Both ids are required. A missing extra reads as -1, and the receiver returns before
        // goAsync() is called, so nothing needs to be finished.
        if (channelId == -1 || notificationId == -1) return

        val app = context.applicationContext as MusicListApplication
        val container = app.container
        // goAsync() houdt de broadcast open terwijl het netwerk-werk buiten de main thread loopt.
        // PendingResult moet altijd finish()ed worden.
        val pendingResult = goAsync()
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        when (intent.action) {
            ACTION_MARK_READ -> {
                CoroutineScope(Dispatchers.IO).launch {
                    container.chatRepository.markChannelRead(channelId)
                    container.chatRepository.markMentionsRead(channelId)
                    // The notification is cancelled only after both server calls have returned,
                    // whatever they returned. finish() follows so the broadcast stays open until
                    // the cancel is done.
                    notificationManager.cancel(notificationId)
                    pendingResult.finish()
                }
            }
            ACTION_REPLY -> {
                val remoteInput = RemoteInput.getResultsFromIntent(intent)
                val text = remoteInput?.getCharSequence("key_text_reply")?.toString()
                // An empty or whitespace-only reply is never sent. goAsync() was already called,
                // so finish() must still run before returning.
                if (text.isNullOrBlank()) {
                    pendingResult.finish()
                    return
                }
                CoroutineScope(Dispatchers.IO).launch {
                    when (val result = container.chatRepository.send(channelId, text)) {
                        is ApiResult.Success -> {
                            // Server-request voltooid — wis de notificatie.
                            notificationManager.cancel(notificationId)
                        }
                        is ApiResult.Failure -> {
                            // Laat de originele notificatie staan zodat de gebruiker het bericht
                            // niet kwijt is; toon een marker zodat het duidelijk is.
                            showFailedReplyNotification(context, notificationManager, notificationId)
                        }
                    }
                    // finish() runs only after send() returns and the notification is cancelled or
                    // rebuilt, so the broadcast stays open for the whole request. An exception
                    // thrown by send() skips this line.
                    pendingResult.finish()
                }
            }
            else -> pendingResult.finish()
        }
    }

    /** Werk de bestaande MessagingStyle-notificatie bij met een "niet verstuurd"-marker. */
    private fun showFailedReplyNotification(
        context: Context,
        manager: NotificationManager,
        notificationId: Int,
    ) {
        // If the user has already dismissed the notification, or it no longer exists, no failure
        // marker is shown and the return is silent.
        val existing = manager.activeNotifications.firstOrNull { it.id == notificationId }?.notification
            ?: return
        // Only a notification that carries a MessagingStyle can be rebuilt. Any other style is
        // left unchanged.
        val messagingStyle = androidx.core.app.NotificationCompat.MessagingStyle
            .extractMessagingStyleFromNotification(existing) ?: return
        messagingStyle.addMessage(
            "niet verstuurd — tik om opnieuw te proberen",
            System.currentTimeMillis(),
            androidx.core.app.Person.Builder().setName("Jij").build(),
        )
        // Herbouw de notificatie met de bijgewerkte MessagingStyle.
        val rebuilt = androidx.core.app.NotificationCompat.Builder(context,
            existing.channelId ?: "berichten")
            .setStyle(messagingStyle)
            .setSmallIcon(R.mipmap.ic_launcher_foreground)
            .setContentIntent(existing.contentIntent)
            .setAutoCancel(true)
            .build()
        // Reusing the same id replaces the original notification in place rather than adding a
        // second one.
        manager.notify(notificationId, rebuilt)
    }

    companion object {
        /**
         * These action strings must match the ones on the PendingIntents that target this
         * receiver. An unknown action only calls finish().
         */
        const val ACTION_REPLY = "nl.wellevik.kampvuur.push.ACTION_REPLY"
        const val ACTION_MARK_READ = "nl.wellevik.kampvuur.push.ACTION_MARK_READ"
        const val EXTRA_CHANNEL_ID = "channel_id"
        const val EXTRA_NOTIFICATION_ID = "notification_id"
    }
}

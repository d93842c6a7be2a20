/*
 * Routes each push by its "type" value: a revocation goes to the notification revoker, and the two
 * location types go to the location sharing controller. Every other push, including one with no
 * type, goes to toon. toon derives one number from the payload that serves as both the
 * notification id and the request code of its PendingIntents. It then picks one deep-link extra by
 * priority. The extras it attaches are read later by PushNotificationCanceller and
 * ChatNotificationActionReceiver.
 */
package nl.wellevik.kampvuur.push

import android.app.PendingIntent
import android.content.Intent
import androidx.core.app.NotificationChannelCompat
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.app.Person
import androidx.core.app.RemoteInput
import androidx.core.os.bundleOf
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import nl.wellevik.kampvuur.MusicListApplication
import nl.wellevik.kampvuur.R
import nl.wellevik.kampvuur.data.notifications.NotificationRevocationParser

/**
 * Ontvangt de pushberichten. Een nieuw token wordt bij de server aangemeld; "intrekken" haalt
 * meldingen weg, de locatie-pushes wekken [nl.wellevik.kampvuur.location.LocationSharingController];
 * al het andere wordt een melding in het kanaal "berichten", met dezelfde velden als een in-app
 * melding (`soort`, `titel`, `tekst`, `channel_id`, ...). Een tik opent de app op het bericht, de
 * wens, de spellobby of het privégesprek; kanaalberichten krijgen "Beantwoorden" en "Gelezen"
 * ([ChatNotificationActionReceiver]).
 */
class KampvuurMessagingService : FirebaseMessagingService() {
    /**
     * Resolved on every access by casting the application; a different application class would
     * throw ClassCastException here.
     */
    private val container get() = (application as MusicListApplication).container

    override fun onNewToken(token: String) {
        // The token argument is not passed on; the registrar is asked to register the current
        // token itself.
        container.pushTokenRegistrar.registerCurrentToken()
    }

    override fun onMessageReceived(message: RemoteMessage) {
        val data = message.data
        // A missing "type" key gives null, which falls to the else branch like any unknown type.
        when (data["type"]) {
            NotificationRevocationParser.TYPE ->
                container.notificationRevoker.apply(NotificationRevocationParser.fromPushData(data))
            TYPE_LOCATIE_STATUS -> container.locationSharingController.onLocatieStatus()
            TYPE_LOCATIE_VERVERSING -> container.locationSharingController.onLocatieVerversing()
            else -> toon(data)
        }
    }

    /** Zonder soort, titel of tekst komt er geen melding, net als bij de in-app meldingen. */
    private fun toon(data: Map<String, String>) {
        val soort = data["soort"] ?: return
        val titel = data["titel"] ?: return
        val tekst = data["tekst"] ?: return
        // Missing or non-numeric ids become null instead of failing; for example "12a" yields
        // null.
        val kanaalId = data["channel_id"]?.toIntOrNull()
        val berichtId = data["message_id"]?.toIntOrNull()
        val vanMemberId = data["van_member_id"]?.toIntOrNull()
        val wensId = data["wens_id"]?.toIntOrNull()
        // The list's hashCode mixes the five values, with null hashing as 0. Two pushes with the
        // same soort and ids get the same id, so the second replaces the first notification
        // instead of stacking. Two messages in one channel differ by berichtId.
        val meldingId = listOf(soort, kanaalId, berichtId, vanMemberId, wensId).hashCode()

        // Throws if the package has no launch activity.
        val openen = packageManager.getLaunchIntentForPackage(packageName)!!
            .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
        // Only the first true branch runs: a game lobby wins over a member id, which wins over a
        // wish, which wins over a channel. So a push with both van_member_id and channel_id opens
        // the private conversation.
        when {
            soort == "game_lobby" -> openen.putExtra("deeplink_game_lobby", true)
            vanMemberId != null -> openen.putExtra("deeplink_dm_member_id", vanMemberId.toString())
            wensId != null -> openen.putExtra("deeplink_wens_id", wensId.toString())
            // The message extra is null when message_id was absent or not a number.
            kanaalId != null -> openen.putExtra("deeplink_channel_id", kanaalId.toString())
                .putExtra("deeplink_message_id", berichtId?.toString())
        }
        // Runs on every push; the channel must exist before notify on Android 8 and later, and
        // re-creating an existing one keeps its importance.
        NotificationManagerCompat.from(this).createNotificationChannel(
            NotificationChannelCompat.Builder(KANAAL_ID, NotificationManagerCompat.IMPORTANCE_HIGH).setName("Berichten").build(),
        )
        val builder = NotificationCompat.Builder(this, KANAAL_ID)
            .setSmallIcon(R.mipmap.ic_launcher_foreground)
            .setContentTitle(titel)
            .setContentText(tekst)
            .setAutoCancel(true)
            .setContentIntent(
                PendingIntent.getActivity(this, meldingId, openen, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT),
            )
        // Same priority as the deep link: a private-message push never gets the channel style or
        // actions.
        if (vanMemberId != null) {
            builder.addExtras(bundleOf(PushNotificationCanceller.EXTRA_DM_VAN_MEMBER_ID to vanMemberId))
        } else if (kanaalId != null) {
            builder.addExtras(bundleOf(PushNotificationCanceller.EXTRA_KANAAL_ID to kanaalId))
            berichtId?.let { builder.addExtras(bundleOf(PushNotificationCanceller.EXTRA_BERICHT_ID to it)) }
            // Without afzender_naam the title stands in as the sender's name.
            val afzender = Person.Builder().setName(data["afzender_naam"] ?: titel).build()
            builder.setStyle(
                NotificationCompat.MessagingStyle(Person.Builder().setName("Jij").build())
                    .setConversationTitle(data["channel_name"])
                    .addMessage(tekst, System.currentTimeMillis(), afzender),
            )
            // The reply intent is mutable so the system can add the typed text under
            // "key_text_reply"; the mark-read intent stays immutable.
            builder.addAction(
                NotificationCompat.Action.Builder(R.drawable.ic_notif_reply, "Beantwoorden", actie(ChatNotificationActionReceiver.ACTION_REPLY, kanaalId, meldingId, PendingIntent.FLAG_MUTABLE))
                    .addRemoteInput(RemoteInput.Builder("key_text_reply").setLabel("Antwoord").build())
                    .build(),
            )
            builder.addAction(R.drawable.ic_notif_done, "Gelezen", actie(ChatNotificationActionReceiver.ACTION_MARK_READ, kanaalId, meldingId, PendingIntent.FLAG_IMMUTABLE))
        }
        NotificationManagerCompat.from(this).notify(meldingId, builder.build())
    }

    /**
     * The request code hashes the action together with meldingId, so the reply and read intents of
     * one notification don't overwrite each other. A repeat with the same meldingId updates their
     * extras through FLAG_UPDATE_CURRENT.
     */
    private fun actie(action: String, kanaalId: Int, meldingId: Int, vlag: Int): PendingIntent = PendingIntent.getBroadcast(
        this,
        (action + meldingId).hashCode(),
        Intent(this, ChatNotificationActionReceiver::class.java)
            .setAction(action)
            .putExtra(ChatNotificationActionReceiver.EXTRA_CHANNEL_ID, kanaalId)
            .putExtra(ChatNotificationActionReceiver.EXTRA_NOTIFICATION_ID, meldingId),
        vlag or PendingIntent.FLAG_UPDATE_CURRENT,
    )

    private companion object {
        const val KANAAL_ID = "berichten"
        const val TYPE_LOCATIE_STATUS = "locatie_status"
        const val TYPE_LOCATIE_VERVERSING = "locatie_verversing"
    }
}

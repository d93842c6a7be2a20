/*
 * Drives the reply and mark-read actions of a chat notification end to end.
 * KampvuurMessagingService posts the notification from a push, tik fires one of its action
 * PendingIntents with an optional RemoteInput answer, and ChatNotificationActionReceiver talks to
 * the Backend. The tests then check the notification manager and the Backend's messages, read
 * markers and recorded requests.
 */
package nl.wellevik.kampvuur.push

import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import androidx.core.app.NotificationCompat
import androidx.core.app.RemoteInput
import androidx.core.os.bundleOf
import com.google.firebase.messaging.RemoteMessage
import nl.wellevik.kampvuur.backend.berichtVan
import nl.wellevik.kampvuur.backend.kanaalVan
import nl.wellevik.kampvuur.backend.praat
import nl.wellevik.kampvuur.ui.StandInApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** "Beantwoorden" and "Gelezen" on a chat notification, through the receiver its actions start. */
@RunWith(RobolectricTestRunner::class)
class ChatNotificationActionReceiverTest : StandInApp() {
    private val manager = app.getSystemService(NotificationManager::class.java)!!

    private fun melding(kanaalId: Int): Notification {
        Robolectric.setupService(KampvuurMessagingService::class.java).onMessageReceived(
            RemoteMessage(bundleOf("soort" to "bericht", "titel" to "Bram in #kamp", "tekst" to "Wie komt er?", "channel_id" to "$kanaalId")),
        )
        // Expects exactly one active notification, so each call assumes the previous one is gone.
        return manager.activeNotifications.single().notification
    }

    private fun tik(melding: Notification, actie: Int, antwoord: String? = null) {
        val knop = NotificationCompat.getAction(melding, actie)!!
        val invulling = Intent()
        // The answer goes under the remote input key of the reply action; with no answer, the
        // fill-in intent carries nothing.
        if (antwoord != null) RemoteInput.addResultsToIntent(knop.remoteInputs!!, invulling, bundleOf("key_text_reply" to antwoord))
        // Sending with a fill-in intent merges its extras into the action's own intent.
        knop.actionIntent!!.send(app, 0, invulling)
    }

    /**
     * Counts the chat message POSTs the Backend received, whether accepted or refused.
     */
    private fun verstuurd() = backend.verzoeken.count { it.startsWith("POST /api/chat/messages") }

    @Test
    fun aReplyIsSentAndMarkReadReadsTheChannel() {
        val bram = backend.voegLidToe("Bram", "bram", "x")
        val anna = lid("Anna")
        val kamp = backend.kanaalVan(bram, "kamp", leden = listOf(bram, anna))
        backend.berichtVan(bram, kamp, "Wie komt er?")

        tik(melding(kamp.id), 0, "Ik!")
        // The notification goes away once the reply is done; the reply is then the channel's last
        // message, sent by the logged-in member.
        wachtOp { manager.activeNotifications.isEmpty() }
        assertEquals(listOf("Wie komt er?", "Ik!"), backend.praat.berichten.map { it.tekst })
        assertEquals(anna.id, backend.praat.berichten.last().door.id)

        backend.berichtVan(bram, kamp, "Top")
        tik(melding(kamp.id), 1)
        wachtOp { manager.activeNotifications.isEmpty() }
        // After three messages in the channel the member's read marker is 3, and the channel's
        // mentions were marked read as well.
        assertEquals(3, backend.praat.gelezenTot[anna.id to kamp.id])
        assertTrue("POST /api/chat/mentions/read?channel_id=${kamp.id}" in backend.verzoeken)
    }

    @Test
    fun aBlankReplyIsNotSentAndARefusedOneStaysMarkedUnsent() {
        val bram = backend.voegLidToe("Bram", "bram", "x")
        lid("Anna")
        val kamp = backend.kanaalVan(bram, "kamp") // Anna is not in it: the server refuses her message

        val melding = melding(kamp.id)
        // The blank answer is dropped before any request, so only the second tap makes a POST.
        tik(melding, 0, "   ")
        tik(melding, 0, "Ik!")
        wachtOp {
            val stijl = NotificationCompat.MessagingStyle.extractMessagingStyleFromNotification(manager.activeNotifications.single().notification)
            // The refused reply is added to the notification as a second message line.
            stijl!!.messages.size == 2
        }
        val regels = NotificationCompat.MessagingStyle.extractMessagingStyleFromNotification(manager.activeNotifications.single().notification)!!.messages
        assertEquals("niet verstuurd — tik om opnieuw te proberen", regels.last().text)
        assertEquals(1, verstuurd())
    }
}

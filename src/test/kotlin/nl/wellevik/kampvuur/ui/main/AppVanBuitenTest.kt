/*
 * Starts MainActivity through StandInScherm's start, optionally with an Intent, and checks three
 * paths into the running app. The first is an in-app notification published on the member's
 * websocket topic. The second is a VIEW link to the backend's own URL. The third is a SEND share
 * of a FileProvider file. Each check waits for visible text, because every path completes only
 * after the app has started and loaded its screens.
 */
package nl.wellevik.kampvuur.ui.main

import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.core.content.FileProvider
import java.io.File
import nl.wellevik.kampvuur.backend.berichtVan
import nl.wellevik.kampvuur.backend.kanaalVan
import nl.wellevik.kampvuur.backend.publiceer
import nl.wellevik.kampvuur.backend.ws
import nl.wellevik.kampvuur.network.dto.WsEnvelopeDto
import nl.wellevik.kampvuur.ui.StandInScherm
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** What reaches the running app from outside its screens, through MainActivity. */
@RunWith(RobolectricTestRunner::class)
class AppVanBuitenTest : StandInScherm() {
    /**
     * Uses a thirty-second limit, longer than the other waits here, for texts that appear only
     * after the whole app has started or navigated.
     */
    private fun wachtOpTekst(tekst: String) = compose.waitUntil(30_000) { zichtbaar(tekst) }

    @Test
    fun anInAppNotificationShowsABannerThatOpensItsChannelAndIsNotShownForTheOpenChannel() {
        val bram = backend.voegLidToe("Bram", "bram", "x")
        val anna = lid("Anna")
        val kamp = backend.kanaalVan(bram, "zolderkamp", leden = listOf(bram, anna))
        val bericht = backend.berichtVan(bram, kamp, "Wie neemt de tent mee?")
        start()
        wachtOpTekst("Hoi Anna")
        // Publishing before any connection has subscribed to this member's topic could reach no
        // listener, so the test first waits for that subscription.
        compose.waitUntil(10_000) { backend.ws.verbindingen.any { "lid:${anna.id}" in it.topics } }
        // Publishes an inapp envelope on the member's topic for the given channel id. Every call
        // points at the same seeded message.
        fun melding(tekst: String, kanaal: Int) = backend.publiceer(
            WsEnvelopeDto(topic = "lid:${anna.id}", type = "inapp", soort = "bericht", titel = "Bram", tekst = tekst, channelId = kanaal, messageId = bericht.id),
        )

        melding("Nieuw bericht in zolderkamp", kamp.id)
        wachtOpTekst("Nieuw bericht in zolderkamp")
        // Tapping the banner must open its channel, which the seeded message's text confirms.
        compose.onNodeWithText("Nieuw bericht in zolderkamp").performClick()
        wachtOpTekst("Wie neemt de tent mee?")

        // While that channel is open its notifications are not bannered; another channel's are.
        melding("Nog een bericht in zolderkamp", kamp.id)
        // kamp.id + 1 is a channel other than the open one. By the time its banner shows, the
        // notification published just before it has had its chance to appear, so that banner's
        // absence carries meaning.
        melding("Bericht elders", kamp.id + 1)
        wachtOpTekst("Bericht elders")
        assertFalse(zichtbaar("Nog een bericht in zolderkamp"))
    }

    @Test
    fun anOwnLinkTheAppCannotPlaceIsOfferedAsAWish() {
        lid("Anna")
        // A path under the backend's own base URL that the app does not recognise as a place to
        // navigate to.
        val link = "${backend.url}kanalen/3"
        start(Intent(Intent.ACTION_VIEW, Uri.parse(link)))
        wachtOpTekst("Deze link ken ik niet")
        assertTrue(zichtbaar(link))
        compose.onNodeWithText("Maak er een wens van").performClick()
        // Turning the link into a wish closes the unknown-link notice, while the link text stays
        // on screen.
        compose.waitUntil(10_000) { !zichtbaar("Deze link ken ik niet") && zichtbaar(link) }

    }

    @Test
    fun aSharedFileWaitsInPraatWithItsChoiceBarUntilItIsCancelled() {
        val anna = lid("Anna")
        backend.kanaalVan(anna, "zolderkamp")
        // FileProvider keeps each authority's roots in a static cache; Robolectric gives every test
        // its own data directory, so an earlier test's root would not contain this file.
        FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.let { (it.get(null) as MutableMap<*, *>).clear() }
        // Writes a small file into the app's cache directory so FileProvider can hand out a
        // content URI for it.
        val bestand = File(app.cacheDir, "attachments/tent.jpg").apply { parentFile!!.mkdirs(); writeBytes(ByteArray(64) { it.toByte() }) }
        val delen = Intent(Intent.ACTION_SEND).setType("image/jpeg")
            .putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(app, "nl.wellevik.kampvuur.fileprovider", bestand))
        start(delen)
        // The share waits behind a choice bar naming the file until it is cancelled. Cancelling
        // must also clear the container's waiting attachment.
        wachtOpTekst("‘tent.jpg’ delen — kies een gesprek")
        compose.onNodeWithText("Annuleren").performClick()
        compose.waitUntil(10_000) { !zichtbaar("‘tent.jpg’ delen") }
        assertEquals(null, container.gedeeldeBijlage.wachtend.value)

        // Delivering the same Intent again through newIntent must show the choice bar once more,
        // so a cancelled share does not block later ones.
        scherm!!.newIntent(delen)
        wachtOpTekst("‘tent.jpg’ delen — kies een gesprek")
    }
}

/*
 * Runs the whole app through StandInScherm and reaches a channel's chat the way a user would. It
 * then checks message info, GIF attachments and polls in the rendered Compose tree. openAlgemeen
 * grants notifications, starts the app, taps Praat and then Algemeen, and waits for the Bericht
 * input; info long-presses a message and chooses Info. Outcomes are checked on screen and in
 * backend.praat and backend.kanaalExtra, which hold sent messages, attachments and polls.
 */
package nl.wellevik.kampvuur.ui.channels

import android.Manifest
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.isFocused
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import kotlinx.coroutines.runBlocking
import nl.wellevik.kampvuur.backend.berichtVan
import nl.wellevik.kampvuur.backend.gifInBibliotheek
import nl.wellevik.kampvuur.backend.giphyGif
import nl.wellevik.kampvuur.backend.kanaalExtra
import nl.wellevik.kampvuur.backend.kanaalVan
import nl.wellevik.kampvuur.backend.praat
import nl.wellevik.kampvuur.ui.StandInScherm
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** A channel's chat, as a user reaches it: MainActivity, Praat, the channel. */
@RunWith(RobolectricTestRunner::class)
class ChatSchermTest : StandInScherm() {
    /**
     * Polls zichtbaar for up to 30,000 ms, which covers app start and network round trips.
     */
    private fun wacht(tekst: String) = wachtOp(30_000) { zichtbaar(tekst) }

    /** Starts the app for the logged-in member and opens the channel "Algemeen" from Praat. */
    private fun openAlgemeen() {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        start()
        wacht("Praat")
        compose.onNodeWithText("Praat").performClick()
        wacht("Algemeen")
        compose.onNodeWithText("Algemeen").performClick()
        // The Bericht input, used later for typing, shows the chat is open.
        wacht("Bericht")
    }

    private fun info(bericht: String) {
        wacht(bericht)
        // A long press opens the message menu that holds Info.
        compose.onNodeWithText(bericht).performTouchInput { longClick() }
        wacht("Info")
        compose.onNodeWithText("Info").performClick()
    }

    @Test
    fun messageInfoShowsWhoGotAnOwnMessageAndWhyAnothersIsNotShown() {
        val anna = lid("Anna")
        val bram = backend.voegLidToe("Bram", "bram", "vuur-en-vlam")
        val cara = backend.voegLidToe("Cara", "cara", "vuur-en-vlam")
        // Anna sends the first message and Bram sends the second, so Anna owns one message and not
        // the other.
        val kanaal = backend.kanaalVan(anna, "Algemeen", leden = listOf(anna, bram, cara))
        val hout = backend.berichtVan(anna, kanaal, "Wie neemt hout mee?")
        backend.berichtVan(bram, kanaal, "Ik neem hout mee")
        // Bram's device reports the message delivered, through the app's own call.
        ingelogd(bram)
        runBlocking { container.chatRepository.reportDeliveries(listOf(hout.id)) }
        ingelogd(anna)
        openAlgemeen()

        info("Wie neemt hout mee?")
        // 1/2 counts Bram out of the two other members; Cara shows under not yet delivered.
        wacht("Afgeleverd (1/2)")
        assertTrue(zichtbaar("Bram ·") && zichtbaar("Nog niet afgeleverd (1)") && zichtbaar("Cara"))
        compose.onNodeWithText("Sluiten").performClick()
        // Waits for the info sheet to close before opening the next message.
        wachtOp { !zichtbaar("Berichtinfo") }

        info("Ik neem hout mee")
        // For another member's message, info shows only this explanation.
        wacht("Alleen wie een bericht stuurt, ziet wie het kreeg.")
    }

    @Test
    fun aGifFromTheLibraryAndOneFoundOnGiphyGoOutAsAttachments() {
        val anna = lid("Anna")
        backend.kanaalVan(anna, "Algemeen")
        // The library GIF's id is kept to match the sent message later.
        val kampvuur = backend.gifInBibliotheek("kampvuur.gif")
        backend.giphyGif("Dansende marshmallow")
        backend.giphyGif("Dansende tent")
        openAlgemeen()

        compose.onNodeWithContentDescription("GIF").performClick()
        // Library GIFs are found by their content description, not their text.
        wachtOp { compose.onAllNodes(hasContentDescription("kampvuur.gif")).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithContentDescription("kampvuur.gif").performClick()
        // Choosing a GIF shows it as the pending attachment by its file name.
        wacht("📎 kampvuur.gif")
        compose.onNodeWithContentDescription("Versturen").performClick()
        wachtOp(30_000) { backend.praat.berichten.size == 1 }
        // The sent message points at the library GIF's id.
        assertEquals(kampvuur.id, backend.praat.berichten.single().bijlageId)

        compose.onNodeWithContentDescription("GIF").performClick()
        wacht("GIF's zoeken")
        compose.onNodeWithText("GIF's zoeken").performClick()
        // "regen" matches neither Giphy GIF, so the search comes back empty.
        compose.onNodeWithText("Zoek een GIF").performTextInput("regen")
        // The IME action on the focused field runs the search.
        compose.onNode(hasSetTextAction() and isFocused()).performImeAction()
        wacht("Geen GIF's gevonden")
        // "dansende" matches both GIFs; this time the search runs from the button.
        compose.onNode(hasSetTextAction() and isFocused()).performTextReplacement("dansende")
        compose.onNodeWithContentDescription("GIF zoeken").performClick()
        wachtOp { compose.onAllNodes(hasContentDescription("Dansende marshmallow")).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithContentDescription("Dansende tent").performClick()
        // The chosen Giphy GIF becomes an attachment named after its title plus .gif.
        wacht("📎 Dansende tent.gif")
        compose.onNodeWithText("Bericht").performTextInput("Kijk!")
        compose.onNodeWithContentDescription("Versturen").performClick()
        wachtOp(30_000) { backend.praat.berichten.size == 2 }
        val bijlage = backend.kanaalExtra.bijlagen.getValue(backend.praat.berichten.last().bijlageId!!).first
        // The second message carries the typed text, an attachment of kind gif and that name.
        assertEquals(listOf("Kijk!", "gif", "Dansende tent.gif"), listOf(backend.praat.berichten.last().tekst, bijlage.kind, bijlage.originalName))
    }

    @Test
    fun thePollSheetOpensOnTheQuestionAndThePollIsCreatedAndVotedOn() {
        val anna = lid("Anna")
        backend.kanaalVan(anna, "Algemeen")
        openAlgemeen()

        // Bijlage opens the attach menu that holds Poll.
        compose.onNodeWithContentDescription("Bijlage").performClick()
        wacht("Poll")
        compose.onNodeWithText("Poll").performClick()
        wacht("Nieuwe poll")
        // The question field has focus as soon as the sheet opens.
        compose.onNode(hasSetTextAction() and isFocused()).performTextInput("Pizza of friet?")
        compose.onNodeWithText("Optie 1").performTextInput("Pizza")
        // One option is not a poll yet.
        val maak = compose.onNodeWithText("Poll aanmaken in #Algemeen").performScrollTo()
        // With only one option filled in, the create button stays disabled.
        maak.assertIsNotEnabled()
        compose.onNodeWithText("Optie 2").performTextInput("Friet")
        maak.performClick()
        // Waits for both the poll at the backend and the sheet to close.
        wachtOp { backend.kanaalExtra.peilingen.size == 1 && !zichtbaar("Nieuwe poll") }
        // The poll's message text is the question.
        assertEquals("Pizza of friet?", backend.praat.berichten.single().tekst)

        compose.onNodeWithText("Friet").performClick()
        wachtOp { backend.kanaalExtra.peilingen.single().stemmen.isNotEmpty() }
        val peiling = backend.kanaalExtra.peilingen.single()
        // opties holds pairs whose first value is the option id; Friet was the last option, so it
        // is Anna's single vote.
        assertEquals(mapOf(anna.id to listOf(peiling.opties.last().first)), peiling.stemmen)
    }
}

/*
 * Builds BotProfileViewModel on the test backend. The bot is registered in the backend's beheer
 * list with two channels and one command. The test checks that the profile lists only the channels
 * Anna can see, and shows the bot's command. A second view model with an id that no bot has
 * finishes loading with an error and no data.
 */
package nl.wellevik.kampvuur.ui.chat

import nl.wellevik.kampvuur.backend.Bot
import nl.wellevik.kampvuur.backend.beheer
import nl.wellevik.kampvuur.backend.kanaalVan
import nl.wellevik.kampvuur.backend.opdrachtenVan
import nl.wellevik.kampvuur.ui.StandInApp
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A bot's profile as AppLagenLaag opens it: the channels the member sees and its commands. */
@RunWith(RobolectricTestRunner::class)
class BotProfileViewModelTest : StandInApp() {

    @Test
    fun aBotShowsItsVisibleChannelsAndCommandsAndAnUnknownBotIsSaid() {
        val anna = lid("Anna")
        val bram = backend.voegLidToe("Bram", "bram", "vuur-en-vlam")
        // Geheim is a closed channel created by Bram. Anna is the logged-in member here, and the
        // assert expects the profile to leave this channel out.
        val geheim = backend.kanaalVan(bram, "Geheim", besloten = true)
        // The bot is linked to both channels. Filtering them down to what the member sees is what
        // leaves only Algemeen.
        val bot = Bot(1, "Gids", bram, "geheim-token").apply { kanalen = listOf(backend.kanaalVan(anna, "Algemeen").id, geheim.id) }
        backend.beheer.bots += bot
        backend.opdrachtenVan(bot, mapOf("/weer" to "Het weer bij het kamp"))

        val vm = BotProfileViewModel(container.botsRepository, bot.id)
        wachtOp { !vm.uiState.value.isLoading }
        assertEquals(listOf("Algemeen"), vm.uiState.value.data!!.channels.map { it.name })
        assertEquals("/weer", vm.uiState.value.data!!.commands.single().aanroep)

        // No bot has id 99, so isLoading still turns false, but error is set with this text.
        val onbekend = BotProfileViewModel(container.botsRepository, 99)
        wachtOp { !onbekend.uiState.value.isLoading }
        assertEquals("Bot niet gevonden", onbekend.uiState.value.error)
    }
}

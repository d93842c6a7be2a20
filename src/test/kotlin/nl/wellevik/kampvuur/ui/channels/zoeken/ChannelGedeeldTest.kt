/*
 * Checks that a channel's search view model sorts what was shared in a channel into its Media,
 * Links and Documenten tabs. The test posts three messages with attachments and one with a link to
 * the test backend. For each tab it selects the tab, waits until that tab's overview reports
 * geladen, and then reads the labels of the items in the order the view model lists them.
 */
package nl.wellevik.kampvuur.ui.channels.zoeken

import nl.wellevik.kampvuur.backend.Bericht
import nl.wellevik.kampvuur.backend.berichtVan
import nl.wellevik.kampvuur.backend.kanaalExtra
import nl.wellevik.kampvuur.backend.kanaalVan
import nl.wellevik.kampvuur.data.chatzoeken.GedeeldSoort
import nl.wellevik.kampvuur.network.dto.AttachmentDto
import nl.wellevik.kampvuur.ui.StandInApp
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The Media, Links and Documenten tabs of a channel's search panel. */
@RunWith(RobolectricTestRunner::class)
class ChannelGedeeldTest : StandInApp() {

    @Test
    fun eachTabListsItsOwnKindOfSharedItemNewestFirst() {
        val anna = lid("Anna")
        val kanaal = backend.kanaalVan(anna, "Algemeen")
        // Posts a message from Anna, registers an AttachmentDto with three bytes under [id] in the
        // backend's kanaalExtra, and links the message to it through bijlageId. The asserts show
        // which tab each soort goes to: "image" and "video" go to Media, and "file" goes to
        // Documenten.
        fun metBijlage(id: Int, naam: String, soort: String) = backend.berichtVan(anna, kanaal, naam).also { b: Bericht ->
            backend.kanaalExtra.bijlagen[id] = AttachmentDto(id, soort, "api/chat/attachments/$id", naam, 3) to ByteArray(3)
            b.bijlageId = id
        }
        metBijlage(1, "tent.jpg", "image")
        // This message has no attachment, so its item has no attachment and is labelled by the URL
        // found in its text.
        backend.berichtVan(anna, kanaal, "Route: https://kaart.example/kamp")
        metBijlage(2, "lijst.pdf", "file")
        metBijlage(3, "vuur.mp4", "video")
        val vm = ChannelZoekViewModel(container.chatZoekBeleid, kanaal.id)

        // tab.soort is dereferenced with !!, so this helper only works for tabs that have a soort.
        // The three tabs used here all have one.
        fun tab(tab: ZoekTab): List<String?> {
            vm.onTabSelected(tab)
            wachtOp { vm.uiState.value.overzichten[tab.soort]?.geladen == true }
            return vm.uiState.value.overzichten.getValue(tab.soort!!).items.map { it.attachment?.originalName ?: it.url }
        }
        // The posting order is tent.jpg, then the link, then lijst.pdf, then vuur.mp4. Media lists
        // vuur.mp4 before tent.jpg, so newest comes first.
        assertEquals(listOf("vuur.mp4", "tent.jpg"), tab(ZoekTab.MEDIA))
        assertEquals(listOf("https://kaart.example/kamp"), tab(ZoekTab.LINKS))
        assertEquals(listOf("lijst.pdf"), tab(ZoekTab.DOCUMENTEN))
        // The view model's current tab is the last one selected, not the first.
        assertEquals(GedeeldSoort.DOCUMENTEN, vm.uiState.value.tab.soort)
    }
}

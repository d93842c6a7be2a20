package nl.wellevik.kampvuur.ui.channels.zoeken

import nl.wellevik.kampvuur.data.chatzoeken.GedeeldSoort
import nl.wellevik.kampvuur.data.chatzoeken.ZoekTreffer

/**
 * Volledige UI-state van het zoek-/gedeeld-blad.
 *
 * - [gezochtOp]/[treffers]/[trefferEinde]/[geenTreffers]: het Zoeken-tabblad.
 * - [overzichten]: per [GedeeldSoort] een [GedeeldLijst]; leeg = het tabblad is nog niet
 *   geopend.
 * - [fout]: een leesbare foutmelding, of null als er geen fout is.
 */
data class ChannelZoekUiState(
    val tab: ZoekTab = ZoekTab.ZOEKEN,
    val zoekterm: String = "",
    val gezochtOp: String? = null,
    val alleKanalen: Boolean = false,
    val bezig: Boolean = false,
    val treffers: List<ZoekTreffer> = emptyList(),
    val trefferEinde: Boolean = false,
    val geenTreffers: Boolean = false,
    val overzichten: Map<GedeeldSoort, GedeeldLijst> = emptyMap(),
    val fout: String? = null,
) {
    /** De lijst van het actieve overzicht-tabblad, of leeg als het tabblad nog niet geopend is. */
    val overzicht: GedeeldLijst
        get() = overzichten[tab.soort] ?: GedeeldLijst()
}

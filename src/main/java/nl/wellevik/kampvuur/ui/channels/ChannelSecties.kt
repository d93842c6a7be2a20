package nl.wellevik.kampvuur.ui.channels

import nl.wellevik.kampvuur.network.dto.ChannelDto

/**
 * De twee secties van de kanaallijst: "Mijn kanalen" waar je lid van
 * bent, "Andere kanalen" voor de overige kanalen.
 */
data class ChannelSecties(
    val mijnKanalen: List<ChannelDto>,
    val andereKanalen: List<ChannelDto>,
) {
    /**
     * Waar als je in geen enkel kanaal meer zit terwijl er wel andere kanalen
     * zijn. Zonder andere kanalen geldt dit niet.
     */
    fun isAllesVerlaten(): Boolean = mijnKanalen.isEmpty() && andereKanalen.isNotEmpty()
}

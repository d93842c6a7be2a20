package nl.wellevik.kampvuur.ui.channels.zoeken

import nl.wellevik.kampvuur.data.chatzoeken.GedeeldSoort

/**
 * [ZoekTab] - de zoektabs: in-chat zoeken zelf, of een gedeeld tabblad per
 * soort (media, links, documenten), met de bijbehorende [soort].
 */
enum class ZoekTab(val label: String, val soort: GedeeldSoort?) {
    /**
     * ZOEKEN has no soort because it searches messages rather than listing shared items of one
     * kind.
     */
    ZOEKEN("Zoeken", null),
    /**
     * The label is shown directly in the segment row, so it doubles as the visible tab text.
     */
    MEDIA("Media", GedeeldSoort.MEDIA),
    LINKS("Links", GedeeldSoort.LINKS),
    DOCUMENTEN("Documenten", GedeeldSoort.DOCUMENTEN),
}

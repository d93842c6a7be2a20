package nl.wellevik.kampvuur.network.dto

/** Bron-tag van een kaart. */
object KaartBron {
    /**
     * Values are lowercase wire strings; changing one breaks matching against stored or received
     * source tags.
     */
    const val CHAT = "chat"
    const val ALBUM = "album"
    const val HERINNERING = "herinnering"
}

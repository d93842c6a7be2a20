/*
 * Enumerates conversation-list markers, each carrying the symbol shown for it.
 */
package nl.wellevik.kampvuur.ui.gesprekken

/** Signaal-markering in de gesprekken-lijst. */
enum class GesprekMarkering(val teken: String) {
    SleutelGewijzigd("⚠"),
    SpoilerpoortDicht("▮"),
    Besloten("🔒"),
    Gedempt("🔕"),
}

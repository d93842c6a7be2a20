/*
 * Quote under edit: current field values, their values when opened, and a saving flag.
 */
package nl.wellevik.kampvuur.ui.lan

import nl.wellevik.kampvuur.network.dto.LanQuoteDto

data class QuoteBewerking(
    val quote: LanQuoteDto,
    val tekst: String,
    val gezegdDoor: String,
    val tekstBijOpenen: String,
    val gezegdDoorBijOpenen: String,
    val isOpslaan: Boolean = false,
)

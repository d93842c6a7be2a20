package nl.wellevik.kampvuur.ui.agenda

import nl.wellevik.kampvuur.network.dto.DatePollOptionDto
import nl.wellevik.kampvuur.network.dto.DatePollToEventLocation

/** Initiële selectie is optie(s) met de meeste beschikbare leden; leeg als niemand beschikbaar is. */
fun defaultSelectedOptionIds(options: List<DatePollOptionDto>): Set<Int> {
    // An empty list gives 0 and therefore an empty selection.
    val maxAvailable = options.maxOfOrNull { it.availableMemberIds.size } ?: 0
    if (maxAvailable <= 0) return emptySet()
    // Ties select every option sharing the maximum, so more than one id can be returned.
    return options.filter { it.availableMemberIds.size == maxAvailable }.map { it.id }.toSet()
}

/**
 * Default locatie-keuze: "overnemen" als locatie aan staat en de poll een locatie heeft,
 * anders "eigen".
 */
fun defaultLocationChoice(locationEnabled: Boolean, pollLocation: String?): LocationChoice = when {
    // An empty but non-null poll location still counts as having a location.
    locationEnabled && pollLocation != null -> LocationChoice.INHERIT
    else -> LocationChoice.CUSTOM
}

/** Bepaalt de gewenste [DatePollToEventLocation] uit keuze + eigen-tekst. */
fun resolveToEventLocation(
    locationEnabled: Boolean,
    choice: LocationChoice,
    customText: String,
): DatePollToEventLocation = when {
    locationEnabled && choice == LocationChoice.INHERIT -> DatePollToEventLocation.InheritFromPoll
    locationEnabled && choice == LocationChoice.NONE -> DatePollToEventLocation.None
    // When location is disabled, INHERIT and NONE are ignored, and the custom text alone decides
    // the result.
    customText.trim().isBlank() -> DatePollToEventLocation.None
    else -> DatePollToEventLocation.Custom(customText.trim())
}

/** Waarschuwen bij een LAN in per-datum-modus. */
fun shouldWarnLanPerDatum(isLan: Boolean, mode: String): Boolean =
    isLan && mode == "per_datum"

/** Lokatie-keuze-blok alleen tonen als locatie aan staat én de poll een locatie heeft. */
fun shouldShowLocationChoice(locationEnabled: Boolean, pollLocation: String?): Boolean =
    locationEnabled && pollLocation != null

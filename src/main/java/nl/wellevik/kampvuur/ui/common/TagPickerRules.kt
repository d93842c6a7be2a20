package nl.wellevik.kampvuur.ui.common

import nl.wellevik.kampvuur.data.tags.TagCount

/**
 * Pure regels voor de tag-picker, los van Android/Compose.
 */

/** Gesorteerd op aantal (aflopend), daarna alfabetisch op tag. */
internal fun sortTagCatalog(catalog: List<TagCount>): List<TagCount> =
    catalog.sortedWith(compareByDescending<TagCount> { it.aantal }.thenBy { it.tag })

/** Filtert de tag-catalogus op een zoekterm (case-insensitive "bevat"). Een
 *  lege term laat alles zien. De volgorde blijft behouden. */
internal fun filterTagCatalog(sorted: List<TagCount>, query: String): List<TagCount> {
    // A whitespace-only query counts as empty, so the sorted list is returned as it is.
    if (query.isBlank()) return sorted
    // The query is trimmed before matching, so " rock " finds "Rock"; filter keeps the sorted
    // order.
    return sorted.filter { it.tag.contains(query.trim(), ignoreCase = true) }
}

/** Of de ingetikte zoekterm een NIEUWE vastleg-tag oplevert, en dus een
 *  `+ "<term>" aanmaken`-regel getoond moet worden: ingevuld én nog niet (als
 *  gehele term, hoofdletters genegeerd) in de catalogus. Bestaat hij al, dan
 *  verschijnt de tag gewoon in de lijst en is er niets aan te maken. */
internal fun canCreateTag(sorted: List<TagCount>, query: String): Boolean {
    // Trimming first keeps "  jazz " from being offered as new when "Jazz" already exists.
    val schoon = query.trim()
    if (schoon.isBlank()) return false
    // This is an exact match ignoring case, not "contains": with "rock" in the catalogue, "roc"
    // can still be created.
    return sorted.none { it.tag.equals(schoon, ignoreCase = true) }
}

/** Of `tag` al op deze track staat. Vergelijking is case-insensitive. */
internal fun isTagAlreadyOnTrack(existingTags: List<String>, tag: String): Boolean =
    existingTags.any { it.equals(tag, ignoreCase = true) }

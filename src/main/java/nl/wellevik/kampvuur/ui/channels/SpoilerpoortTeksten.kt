package nl.wellevik.kampvuur.ui.channels

import java.time.OffsetDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale

import nl.wellevik.kampvuur.network.dto.SpoilerwachtSessieDto

/** Bijvoorbeeld "donderdag 16 juli 18:45", in de standaard-locale van dit toestel. */
private val SESSIE_MOMENT_FORMATTER =
    DateTimeFormatter.ofPattern("EEEE d MMMM HH:mm", Locale.getDefault())

/**
 * De regel onder de samenvatting: "Dag 1 (Groep A), donderdag 16 juli 18:45".
 * Onbekende delen worden eenvoudig weggelaten; null als er helemaal geen sessie is.
 */
internal fun spoilerwachtVolgendeRegel(
    volgende: SpoilerwachtSessieDto?,
    zone: ZoneId = ZoneId.systemDefault(),
): String? {
    if (volgende == null) return null
    // Blank label or group parts are dropped so no lone "()" or stray space appears.
    val naam = volgende.label?.takeIf { it.isNotBlank() }
    val groep = volgende.groep?.takeIf { it.isNotBlank() }?.let { "($it)" }
    // Example: name "Dag 1" with group "Groep A" gives "Dag 1 (Groep A)"; with neither, label is
    // null.
    val label = listOfNotNull(naam, groep).joinToString(" ").takeIf { it.isNotBlank() }
    val moment = volgende.begintOp
        ?.let { formatSessieMoment(it, zone) }
    // When both label and moment are missing the result is null even though a session exists.
    return when {
        label == null -> moment
        moment == null -> label
        else -> "$label, $moment"
    }
}

/** Null als [iso8601] niet te parsen is. */
private fun formatSessieMoment(iso8601: String, zone: ZoneId): String? =
    runCatching {
        // Only offset timestamps parse here; any parse failure becomes null, so the line falls
        // back to the label alone.
        OffsetDateTime.parse(iso8601)
            .atZoneSameInstant(zone)
            .format(SESSIE_MOMENT_FORMATTER)
    }.getOrNull()

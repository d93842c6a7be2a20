package nl.wellevik.kampvuur.data.util

import nl.wellevik.kampvuur.data.activity.activityTarget
import nl.wellevik.kampvuur.network.dto.ActivityEventDto

/** Maximale lengte van een quote-fragment dat we in de feedregel tonen. */
const val QUOTE_SNIPPET_MAX = 80

/** De emoji vooraan de feedregel. */
fun activityEmoji(event: ActivityEventDto): String = when (event.type) {
    "vote" -> "❌"
    // Eigen badge-emoji als die er is, anders een algemene medaille.
    "badge_earned" -> event.badgeEmoji ?: "🏅"
    // Een reactie toont de gebruikte emoji.
    "reaction" -> event.emoji ?: "💬"
    "quote_added", "quote_changed" -> "💬"
    "track_added" -> "🎵"
    "event_created" -> "📅"
    "date_poll_created" -> "📅"
    "name_changed" -> "\u270f\ufe0f"
    else -> "❓"
}

/** Zet een activiteit om in de stukken van de feedzin: vaste tekst, de actor en het onderwerp. */
fun activitySegments(event: ActivityEventDto): List<ActivitySegment> {
    // Every subject segment shares this single target, whatever the event type.
    val target = activityTarget(event)
    // The name serves as both the first and the third field; only the rename case gives them
    // different values.
    val persoon = ActivitySegment.Persoon(event.actorName, event.actorMemberId, event.actorName)
    fun onderwerp(text: String) = ActivitySegment.Onderwerp(text, target)
    return when (event.type) {
        "vote" -> listOf(
            persoon,
            ActivitySegment.Tekst(" stemde tegen \""),
            onderwerp(event.trackTitle ?: "dat nummer"),
            ActivitySegment.Tekst("\""),
        )
        "badge_earned" -> listOf(
            persoon,
            ActivitySegment.Tekst(" verdiende de badge "),
            onderwerp(event.badgeLabel ?: event.badgeKey ?: "een badge"),
        )
        "reaction" -> listOf(
            persoon,
            ActivitySegment.Tekst(" reageerde met ${event.emoji ?: "💬"} op \""),
            onderwerp(event.trackTitle ?: "dat nummer"),
            ActivitySegment.Tekst("\""),
        )
        "quote_added" -> buildList {
            add(persoon)
            // Without a quoteSaidBy value this part becomes an empty string, so no dangling " van"
            // appears.
            val van = event.quoteSaidBy?.let { " van $it" }.orEmpty()
            add(ActivitySegment.Tekst(" noteerde een quote$van: \""))
            add(onderwerp(verkortQuote(event.quoteText)))
            add(ActivitySegment.Tekst("\""))
        }
        "quote_changed" -> {
            val veld = quoteVeldNaam(event.quoteField)
            listOf(
                persoon,
                ActivitySegment.Tekst(" wijzigde $veld van de quote \""),
                onderwerp(verkortQuote(event.quoteText)),
                ActivitySegment.Tekst("\""),
            )
        }
        "track_added" -> listOf(
            persoon,
            ActivitySegment.Tekst(" voegde \""),
            onderwerp(event.trackTitle ?: "dat nummer"),
            ActivitySegment.Tekst("\" toe"),
        )
        "event_created" -> listOf(
            persoon,
            ActivitySegment.Tekst(" plande \""),
            onderwerp(event.eventTitle ?: "een afspraak"),
            ActivitySegment.Tekst("\""),
        )
        "date_poll_created" -> listOf(
            persoon,
            ActivitySegment.Tekst(" maakte een datumprikker \""),
            onderwerp(event.datePollQuestion ?: "zonder vraag"),
            ActivitySegment.Tekst("\" aan"),
        )
        // Hernoeming: de persoon staat er met de oude naam, de nieuwe naam volgt in de tekst.
        "name_changed" -> listOf(
            ActivitySegment.Persoon(
                event.oldName ?: event.actorName,
                event.actorMemberId,
                event.newName ?: event.actorName,
            ),
            ActivitySegment.Tekst(" heet voortaan ${event.newName ?: event.actorName}"),
        )
        else -> listOf(persoon, ActivitySegment.Tekst(" deed iets dat deze versie van de app nog niet kent"))
    }
}

/** De volledige zin als platte tekst, samengesteld uit [activitySegments]. */
fun activityDescription(event: ActivityEventDto): String =
    activitySegments(event).joinToString(separator = "") { it.text }

/** Verkort een citaat tot [max] tekens met "…" erachter. Null of leeg wordt "…". */
fun verkortQuote(tekst: String?, max: Int = QUOTE_SNIPPET_MAX): String {
    // Text made only of whitespace is treated like null and also becomes "…".
    val s = tekst?.takeIf { it.isNotBlank() } ?: return "…"
    return if (s.length <= max) {
        s
    } else {
        // Eén teken minder als het laatste teken de eerste helft van een surrogaatpaar is,
        // zodat er geen half teken overblijft.
        val last = s[max - 1]
        // If the last kept character is a high surrogate, one fewer is kept so the pair is not
        // split; 80 characters ending mid-emoji keep 79.
        val grens = if (last.isHighSurrogate()) {
            max - 1
        } else {
            max
        }
        // Trailing spaces are removed before the ellipsis, so the snippet can end up shorter than
        // the limit.
        s.take(grens).trimEnd() + "…"
    }
}

/**
 * Unknown or null field names fall back to "iets", so the sentence still reads correctly.
 */
private fun quoteVeldNaam(field: String?): String = when (field) {
    "text" -> "de tekst"
    "said_by" -> "wie het zei"
    "party" -> "de party"
    "said_at" -> "de datum"
    else -> "iets"
}

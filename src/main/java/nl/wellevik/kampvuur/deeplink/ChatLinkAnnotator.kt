package nl.wellevik.kampvuur.deeplink

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.LinkAnnotation
import androidx.compose.ui.text.LinkInteractionListener
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextLinkStyles
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.withLink
import androidx.compose.ui.text.withStyle

/**
 * Bouwt de gestylede chattekst van een bericht: elke link als klikbare [LinkAnnotation]-span,
 * elke lid-mention (`@Naam`) als bold-span in de mention-kleur en elke dichte spoiler als
 * klikbare, afgedekte span. De [onLinkClick]-callback krijgt de href door aan de aanroeper.
 */
fun annotateChatBody(
    body: String,
    /**
     * `naam → lid-id`; lege map = er worden geen lid-mentions gematcht. Matchen gaat op tekst,
     * langste naam eerst.
     */
    memberNamesById: Map<String, Int> = emptyMap(),
    mentionColor: Color,
    /** Mentions ook onderstrepen. */
    underlineMentions: Boolean,
    /** Markeert ook `@iedereen` en `@all` (hoofdletterongevoelig). */
    mentionsEveryone: Boolean = false,
    linkColor: Color,
    onLinkClick: (href: String) -> Unit,
    spoilerColor: Color,
    /** Indices van spoilers die al onthuld zijn. */
    revealedSpoilers: Set<Int> = emptySet(),
    onSpoilerToggle: (spoilerIndex: Int) -> Unit = {},
): ChatBody {
    // Ranges are offsets in the built string, not in body, because markers and skipped text shift
    // positions.
    var closed = mutableListOf<ClosedSpoiler>()
    val text = buildAnnotatedString {
        // Longest name first, so "Ann" does not win over "Anne" at the same position.
        val lidNamen = memberNamesById.keys.sortedByDescending { it.length }
        // These are matched case-insensitively, but the body text is appended as written.
        val eigiesEveryone = if (mentionsEveryone) listOf("iedereen", "all") else emptyList()
        val mentionStyle = SpanStyle(
            color = mentionColor,
            fontWeight = FontWeight.Bold,
            textDecoration = if (underlineMentions) TextDecoration.Underline else null,
        )
        val links = ChatLinkDetector.find(body)
        val spoilers = SpoilerDetector.find(body)
        // Member names match case-sensitively, the everyone words ignore case.
        fun uitLidMentionAt(i: Int): String? =
            lidNamen.firstOrNull { body.startsWith(it, startIndex = i, ignoreCase = false) }
                ?: eigiesEveryone.firstOrNull { body.regionMatches(i, it, 0, it.length, ignoreCase = true) }
                    ?.let { body.substring(i, i + it.length) }
        val dichtStyle = TextLinkStyles(
            style = SpanStyle(color = spoilerColor, background = spoilerColor),
        )
        // Each branch advances i by at least one, so the loop always ends; a match not starting at
        // i is never styled, so a link starting inside a mention is ignored.
        var i = 0
        while (i < body.length) {
            // Spoilers boven links: een dichte spoiler wint het van een URL die erbinnen staat
            // (de link blijft wel klikbaar zodra de spoiler onthuld is).
            val dichte = spoilers.withIndex().find { it.value.fullRange.first == i }
            // Spoilers are checked before links, so an open spoiler hides any link inside it.
            if (dichte != null) {
                if (dichte.index in revealedSpoilers) {
                    // Onthulde spoiler: open-marker overslaan, de inhoud gewoon doorlopen.
                    i = dichte.value.innerRange.first
                } else {
                    val openStart = length
                    withLink(LinkAnnotation.Clickable("spoiler-${dichte.index}", dichtStyle) {
                        onSpoilerToggle(dichte.index)
                    }) { append(body.substring(dichte.value.innerRange.first, dichte.value.innerRange.last + 1)) }
                    // An empty spoiler appends nothing and gets no entry, yet its markers are
                    // still skipped.
                    if (length > openStart) closed.add(ClosedSpoiler(dichte.index, openStart until length))
                    i = dichte.value.fullRange.last + 1
                }
                continue
            }
            // Onthulde spoiler eindigt bij zijn sluit-marker: die overslaan zodat hij niet als
            // tekst verschijnt. Links in de onthulde inhoud blijven zo klikbaar.
            val naOnthuldeSpoiler = spoilers.withIndex().find {
                // Reached only once the inner text has been walked, so the closing marker is
                // skipped without output.
                it.index in revealedSpoilers && i == it.value.innerRange.last + 1
            }
            if (naOnthuldeSpoiler != null) {
                i = naOnthuldeSpoiler.value.fullRange.last + 1
                continue
            }
            val link = links.firstOrNull { it.range.first == i }
            if (link != null) {
                withLink(
                    LinkAnnotation.Clickable(
                        tag = link.href,
                        styles = TextLinkStyles(SpanStyle(color = linkColor, textDecoration = TextDecoration.Underline)),
                        // LinkInteractionListener is een fun interface → SAM-constructor, zodat de
                        // aanroeper de ruwe href krijgt i.p.v. het gerenderde label.
                        linkInteractionListener = LinkInteractionListener { onLinkClick(link.href) },
                    ),
                ) { append(link.text) }
                i = link.range.last + 1
            } else {
                // Een lid-mention (`@Naam`) gaat bold in de mention-kleur; een `@` zonder passend
                // lid blijft ongestyled.
                val naam = if (body[i] == '@') uitLidMentionAt(i + 1) else null
                if (naam != null) {
                    withStyle(mentionStyle) { append('@'); append(naam) }
                    // Moves past '@' plus the name, e.g. "@Anne" moves i by 5.
                    i += 1 + naam.length
                } else {
                    append(body[i])
                    i++
                }
            }
        }
    }
    return ChatBody(text, closed)
}

package nl.wellevik.kampvuur.ui.chat

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.CustomAccessibilityAction
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.customActions
import androidx.compose.ui.semantics.text
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import nl.wellevik.kampvuur.R
import nl.wellevik.kampvuur.deeplink.ChatBody
import nl.wellevik.kampvuur.deeplink.annotateChatBody

/*
 * Berichttekst met inzetbare spoilers, als ÉÉN [Text].
 *
 * De geannoteerde [AnnotatedString] wordt opgebouwd door [annotateChatBody]; dit bestand bevat
 * enkel [Text], het tekenen van de spoilerblokjes in [Modifier.drawWithContent] en de
 * toegankelijkheids-koppelingen.
 */

/** Wat een schermlezer hoort op de plek van een ingeklapte spoiler. */
const val SPOILER_SCHERMLEZER_LABEL = "Verborgen spoiler, activeer om te tonen"

/**
 * Toont een lang bericht als voorproefje met een "Lees meer"-knop eronder, in een [Column].
 * Uitklappen wisselt enkel de tekst van [Text].
 */
@Composable
fun ChatBodyText(
    body: String,
    linkColor: Color,
    isOwn: Boolean,
    linkAccent: Color,
    onLinkClick: (String) -> Unit,
    spoilerColor: Color,
    revealedSpoilers: Set<Int>,
    onSpoilerToggle: (Int) -> Unit,
    style: TextStyle,
    textColor: Color,
    modifier: Modifier = Modifier,
    linkAliases: Map<String, Int> = emptyMap(),
    allowLinks: Boolean = false,
) {
    // null: het bericht is kort genoeg om in zijn geheel te tonen.
    val voorproefje = remember(body) { leesMeerVoorproefje(body) }
    if (voorproefje == null) {
        ChatBodyTekst(
            body,
            linkColor,
            isOwn,
            linkAccent,
            onLinkClick,
            spoilerColor,
            revealedSpoilers,
            onSpoilerToggle,
            style,
            textColor,
            modifier,
            linkAliases,
            allowLinks
        )
        // Short message: no Column or button, the modifier goes straight to the text.
        return
    }
    // Keyed on body, so a different message in a reused list slot starts collapsed again.
    val uitgeklapt = remember(body) { mutableStateOf(false) }
    Column(
        modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Same spoiler state and callbacks as the full text, so a spoiler revealed in the preview
        // stays revealed after expanding.
        ChatBodyTekst(
            if (uitgeklapt.value) body else voorproefje,
            linkColor,
            isOwn,
            linkAccent,
            onLinkClick,
            spoilerColor,
            revealedSpoilers,
            onSpoilerToggle,
            style = style,
            textColor = textColor,
            linkAliases = linkAliases,
            allowLinks = allowLinks,
        )
        LeesMeerKnop(
            uitgeklapt.value,
            textColor
        ) { uitgeklapt.value = !uitgeklapt.value }
    }
}

/**
 * Onderstreepte, klikbare tekst die het bericht in- of uitklapt.
 */
@Composable
@Suppress("ComposeModifierMissing")
private fun LeesMeerKnop(uitgeklapt: Boolean, kleur: Color, klik: () -> Unit) {
    // The label is also passed as onClickLabel, so the screen reader announces the action the
    // click performs.
    val label = stringResource(
        if (uitgeklapt) {
            R.string.chat_toon_minder
        } else {
            R.string.chat_lees_meer
        }
    )
    Text(
        label,
        Modifier
            .padding(top = 2.dp)
            .clickable(onClickLabel = label, role = Role.Button, onClick = klik)
            .padding(vertical = 4.dp),
        kleur,
        textDecoration = TextDecoration.Underline,
        style = MaterialTheme.typography.labelLarge,
    )
}

@Composable
private fun ChatBodyTekst(
    body: String,
    linkColor: Color,
    isOwn: Boolean,
    linkAccent: Color,
    onLinkClick: (String) -> Unit,
    spoilerColor: Color,
    revealedSpoilers: Set<Int>,
    onSpoilerToggle: (Int) -> Unit,
    style: TextStyle,
    textColor: Color,
    modifier: Modifier = Modifier,
    linkAliases: Map<String, Int> = emptyMap(),
    allowLinks: Boolean = false,
) {
    // Rebuilt on every recomposition; revealedSpoilers decides which spoilers end up in
    // closedSpoilers.
    val opmaak = annotateChatBody(
        body,
        linkAliases,
        linkColor,
        isOwn,
        allowLinks,
        linkAccent,
        onLinkClick,
        spoilerColor,
        revealedSpoilers,
        onSpoilerToggle
    )
    // Keyed op de tekst: een layout van de vorige tekst mag niet gebruikt worden om blokjes te tekenen.
    val layout = remember(opmaak.text) { mutableStateOf<TextLayoutResult?>(null) }
    // Converted to pixels here because drawRoundRect works in pixels; 3 dp is 9 px at density 3.
    val afrondingsstraal = with(LocalDensity.current) { CornerRadius(3.dp.toPx(), 3.dp.toPx()) }
    Text(
        opmaak.text,
        modifier.drawWithContent {
            // Text first, then the blocks, so the blocks cover the hidden characters instead of
            // sitting beneath them.
            drawContent()
            // Before the first onTextLayout for this text there is no layout, so only the text is
            // drawn and the blocks follow on the next frame.
            val resultaat = layout.value ?: return@drawWithContent
            for (inkeping in opmaak.closedSpoilers) {
                resultaat.tekenBlokjeOver(inkeping.range) { hoekpunt, grootte ->
                    drawRoundRect(
                        spoilerColor,
                        topLeft = hoekpunt,
                        size = grootte,
                        cornerRadius = afrondingsstraal
                    )
                }
            }
        }.spoilerSemantiek(opmaak, onSpoilerToggle),
        textColor,
        onTextLayout = { layout.value = it },
        style = style,
    )
}

/**
 * Teken een blokje over de visuele regels heen die [bereik] (tekst-offsets) raakt.
 * @param teken krijgt de hoekpunt linksboven en de grootte van één rechthoek; het bereik wordt per
 * regel gesplitst
 */
inline fun TextLayoutResult.tekenBlokjeOver(
    bereik: IntRange,
    teken: (hoekpunt: Offset, grootte: Size) -> Unit,
) {
    // An empty range would make last smaller than first; nothing to draw.
    if (bereik.isEmpty()) return
    val eersteRegel = getLineForOffset(bereik.first)
    val laatsteRegel = getLineForOffset(bereik.last)
    for (regel in eersteRegel..laatsteRegel) {
        // De regel waarop het blokje begint, start niet bij de regelrand; de volgende wél.
        val links = if (regel == eersteRegel) getHorizontalPosition(bereik.first, true) else
            getLineLeft(regel)
        // De regel waarop het eindigt ook niet — `last + 1`: de positie ná het laatste teken.
        val rechts = if (regel == laatsteRegel) getHorizontalPosition(bereik.last + 1, true)
        else getLineRight(regel)
        // Uses the full line height so blocks on consecutive lines join with no gap.
        val boven = getLineTop(regel)
        val onder = getLineBottom(regel)
        // Skips zero-width or inverted pieces, e.g. a range that ends exactly at a line break, or
        // right-to-left text where the positions swap.
        if (rechts > links) {
            teken(Offset(links, boven), Size(rechts - links, onder - boven))
        }
    }
}

/**
 * Maskeert alle ingeklapte spoilers voor TalkBack, die de pixels niet ziet.
 *
 * Zónder expliciete semantiek pakt die de tekst gewoon: een spoiler is immers geen ander woord,
 * alleen een andere kleur. `clearAndSetSemantics` vervangt de tekst door de **gemaskeerde** ([ChatBody.maskeerVoorSchermlezer])
 * — dus een schermlezer kan niet per ongeluk lezen wat het beeld juist verbergt. Je kunt ze wél
 * openen met een actie per spoiler.
 */
private fun Modifier.spoilerSemantiek(
    opmaak: ChatBody,
    onSpoilerToggle: (Int) -> Unit,
): Modifier {
    // Without closed spoilers the normal text semantics stay, including link handling.
    if (opmaak.closedSpoilers.isEmpty()) return this
    val gemaskeerd = opmaak.maskeerVoorSchermlezer()
    // A single spoiler gets a label without a number; with three they are named 1 to 3 in text
    // order.
    val nogMaarEen = opmaak.closedSpoilers.size == 1
    val acties = opmaak.closedSpoilers.mapIndexed { index, spoiler ->
        CustomAccessibilityAction(
            if (nogMaarEen) "Spoiler tonen" else "Spoiler ${index + 1} tonen"
        ) {
            // Passes the spoiler's own index, not the list position, because closedSpoilers only
            // holds the closed ones. Returns true so the action counts as handled.
            onSpoilerToggle(spoiler.index)
            true
        }
    }
    // Replaces all child semantics, so the hidden text never reaches the accessibility tree while
    // a spoiler is closed.
    return clearAndSetSemantics {
        text = AnnotatedString(gemaskeerd)
        customActions = acties
    }
}

/**
 * Builds the screen-reader text: each closed spoiler's range is replaced by
 * SPOILER_SCHERMLEZER_LABEL, the text between them is copied unchanged. Assumes closedSpoilers is
 * sorted by start and non-overlapping; otherwise vanaf would pass the next range's start and
 * append would throw.
 */
fun ChatBody.maskeerVoorSchermlezer(): String {
    val uitvoer = StringBuilder()
    var vanaf = 0
    for (inkeping in closedSpoilers) {
        uitvoer.append(text.text, vanaf, inkeping.range.first)
        uitvoer.append(SPOILER_SCHERMLEZER_LABEL)
        // Inclusive range, so the copy resumes one past the last hidden character.
        vanaf = inkeping.range.last + 1
    }
    // Copies the tail after the last spoiler; with no spoilers this is the whole text.
    uitvoer.append(text.text, vanaf, text.text.length)
    return uitvoer.toString()
}

package nl.wellevik.kampvuur.deeplink

import androidx.compose.ui.text.AnnotatedString

/** Het gerenderde chatlichaam: gestylede tekst plus de dichte spoilers die erin zitten. */
data class ChatBody(
    val text: AnnotatedString,
    /**
     * Welke spoilers nog dicht zijn (en dus met de spoilerkleur afgedekt worden); een al onthulde
     * spoiler duikt hier niet meer op. De spoiler-span is klikbaar: een tik raakt
     * `onSpoilerToggle(spoilerIndex)`.
     */
    val closedSpoilers: List<ClosedSpoiler> = emptyList(),
)

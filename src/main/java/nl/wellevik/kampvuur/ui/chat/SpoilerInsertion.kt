package nl.wellevik.kampvuur.ui.chat

import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.TextFieldValue

/**
 * Voegt spoiler-delimiters in: bij een lege selectie `||||` met de cursor tussen de twee
 * delimiters, anders wordt de geselecteerde tekst omringd door `||...||` en staat de cursor
 * achter de afsluitende delimiter.
 */
fun TextFieldValue.withSpoilerInserted(): TextFieldValue {
    val min = selection.min
    val max = selection.max
    return if (min == max) {
        // An empty selection gets four bars; the cursor at min + 2 lands between both pairs, e.g.
        // "ab|" becomes "ab||||" with the cursor at 4.
        val nieuweTekst = text.substring(0, min) + "||||" + text.substring(min)
        TextFieldValue(nieuweTekst, TextRange(min + 2))
    } else {
        val binnenTekst = text.substring(min, max)
        val nieuweTekst = text.substring(0, min) + "||" + binnenTekst + "||" + text.substring(max)
        val nieuweStart = min + 2
        val nieuweEinde = nieuweStart + binnenTekst.length
        // With "abc" selected at 0..3 the text becomes "||abc||" and the cursor sits at 7, after
        // the closing bars.
        TextFieldValue(nieuweTekst, TextRange(nieuweEinde + 2))
    }
}

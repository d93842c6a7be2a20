/*
 * Maps a member or bot to one of 16 fixed name tints, each with a light-theme and a dark-theme
 * colour. resolveNameColorIndex picks the index, using the stored value when valid and otherwise
 * deriving one from the id. nameColorFor turns that index into a colour for a given theme, and
 * rememberNameColor decides the theme from the current Material background during composition.
 */
package nl.wellevik.kampvuur.ui.chat

import android.util.Log
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.luminance

/**
 * Each swatch's index equals its position in the list, so nameColorFor can look it up positionally
 * with getOrNull(index).
 */
val NAME_COLOR_SWATCHES: List<NameColorSwatch> = listOf(
    NameColorSwatch(0, "Kers", Color(0xFFC22E2E), Color(0xFFDC6A6A)),
    NameColorSwatch(1, "Ember", Color(0xFFA35026), Color(0xFFD37444)),
    NameColorSwatch(2, "Mosterd", Color(0xFF83621F), Color(0xFFBA8A2C)),
    NameColorSwatch(3, "Olijf", Color(0xFF6A6A19), Color(0xFFBABA2C)),
    NameColorSwatch(4, "Gras", Color(0xFF47721B), Color(0xFF73BA2C)),
    NameColorSwatch(5, "Klaver", Color(0xFF1C771C), Color(0xFF2CBA2C)),
    NameColorSwatch(6, "Den", Color(0xFF1C763A), Color(0xFF2CBA5B)),
    NameColorSwatch(7, "Jade", Color(0xFF1C7558), Color(0xFF2CBA8A)),
    NameColorSwatch(8, "Lagune", Color(0xFF1B7272), Color(0xFF2CBABA)),
    NameColorSwatch(9, "Diepwater", Color(0xFF236E94), Color(0xFF2F96C9)),
    NameColorSwatch(10, "Kobalt", Color(0xFF2F62C9), Color(0xFF648CDB)),
    NameColorSwatch(11, "Indigo", Color(0xFF4545D3), Color(0xFF8383E2)),
    NameColorSwatch(12, "Viool", Color(0xFF8940D2), Color(0xFFAA75DF)),
    NameColorSwatch(13, "Orchidee", Color(0xFFA62CBE), Color(0xFFC765DB)),
    NameColorSwatch(14, "Magenta", Color(0xFFB72B89), Color(0xFFDA61B1)),
    NameColorSwatch(15, "Framboos", Color(0xFFBE2D5D), Color(0xFFDB678D)),
)

/** Resolveert de effectieve kleur-index: expliciete waarde, of terugvaloptie op id mod 16 + log. */
fun resolveNameColorIndex(colorIndex: Int?, memberOrBotId: Int?): Int {
    // A null value or one outside 0..15 (for example 16 or -1) falls through to the id-based
    // fallback.
    if (colorIndex != null && colorIndex in 0..15) return colorIndex
    // mod keeps the result in 0..15 for negative ids: -3.mod(16) is 13, whereas -3 % 16 would be
    // -3. An id of 37 gives 5, and a null id gives 0.
    val fallback = (memberOrBotId ?: 0).mod(16)
    Log.w("NameColor", "member_name_color/bot_name_color ontbrak of was ongeldig ($colorIndex) voor id=$memberOrBotId — terugval naar index $fallback")
    return fallback
}

/** Koos de juiste light/dark-variant voor de opgegeven logische index. */
fun nameColorFor(index: Int, isDark: Boolean): Color {
    // Any index outside the list falls back to the first swatch instead of throwing.
    val swatch = NAME_COLOR_SWATCHES.getOrNull(index) ?: NAME_COLOR_SWATCHES[0]
    return if (isDark) swatch.dark else swatch.light
}

/** Composable-convenience: volgt het actieve thema (light/dark) via MaterialTheme.colorScheme.background. */
@Composable
fun rememberNameColor(index: Int): Color {
    // A background luminance below 0.5 counts as a dark theme, so this follows whatever colour
    // scheme MaterialTheme currently provides.
    val isDark = MaterialTheme.colorScheme.background.luminance() < 0.5f
    return nameColorFor(index, isDark)
}

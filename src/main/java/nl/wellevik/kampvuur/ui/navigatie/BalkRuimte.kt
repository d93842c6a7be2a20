package nl.wellevik.kampvuur.ui.navigatie

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.calculateEndPadding
import androidx.compose.foundation.layout.calculateStartPadding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * De hoogte van de navigatiebalk; standaard 0.dp.
 */
val LocalBalkHoogte = compositionLocalOf { 0.dp }

/**
 * Uitsteek van de vuurknop boven de bodem-navigatie.
 */
val VUURKNOP_UITSTEEK = 32.dp

/**
 * Hoeveel ruimte onderaan vrij moet blijven voor de vuurknop.
 */
@Composable
fun vuurknopRuimte(): Dp = VUURKNOP_UITSTEEK

/** ContentPadding die extra ruimte onderaan toevoegt voor scrollbare lijsten. */
@Composable
fun vuurknopScrollRuimte(
    links: Dp = 0.dp,
    boven: Dp = 0.dp,
    rechts: Dp = 0.dp,
    onder: Dp = 0.dp,
): PaddingValues = PaddingValues(links, boven, rechts, onder + VUURKNOP_UITSTEEK)

/** Bestaande contentPadding uitgebreid met [VUURKNOP_UITSTEEK] onderaan; voor schermen die hun eigen padding bezitten. */
@Composable
fun PaddingValues.plusVuurknopRuimte(): PaddingValues {
    // Start and end are resolved for the current layout direction, so right-to-left layouts keep
    // their sides.
    val richting = LocalLayoutDirection.current
    // Only the bottom grows, by VUURKNOP_UITSTEEK; e.g. 16.dp becomes 48.dp, other sides stay
    // unchanged.
    return PaddingValues(
        start = calculateStartPadding(richting),
        top = calculateTopPadding(),
        end = calculateEndPadding(richting),
        bottom = calculateBottomPadding() + VUURKNOP_UITSTEEK,
    )
}

/**
 * Hoeveel ruimte de inhoud onderaan vrijhoudt: de balk of het toetsenbord, wat hoger is. In
 * volledig scherm is er geen balk en telt alleen het toetsenbord.
 */
fun onderRuimte(balkHoogte: Dp, toetsenbord: Dp, volledigScherm: Boolean): Dp =
    if (volledigScherm) toetsenbord else maxOf(balkHoogte, toetsenbord)

/*
 * Builds the app's Compose theme by choosing a Material color scheme and a matching set of extra
 * colors from one dark/light flag. Fixed dark and light schemes map palette constants onto
 * Material roles, and two KampvuurExtraColors values carry shades that Material has no role for.
 * MusicListTheme picks the scheme, provides the extras through LocalKampvuurExtraColors, and only
 * then wraps the content in MaterialTheme with Typography, so the content can read both.
 */
package nl.wellevik.kampvuur.ui.theme

import android.os.Build
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.dynamicDarkColorScheme
import androidx.compose.material3.dynamicLightColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.ui.platform.LocalContext

// Rollen die hier niet staan houden de Material-defaults.
private val DarkColorScheme = darkColorScheme(
    primary = accentDark,
    onPrimary = backgroundDark,
    primaryContainer = accentSoftDark,
    onPrimaryContainer = accentDark,
    secondary = mutedDark,
    onSecondary = backgroundDark,
    secondaryContainer = accentSoftDark,
    onSecondaryContainer = accentDark,
    tertiary = badgeGold,
    background = backgroundDark,
    onBackground = surfaceLight,
    surface = surfaceDark,
    onSurface = surfaceLight,
    surfaceVariant = surfaceDark,
    onSurfaceVariant = mutedDark,
    error = dangerDark,
    onError = backgroundDark,
    errorContainer = dangerDark,
    onErrorContainer = surfaceDark,
    outline = borderDark,
)

/**
 * backgroundDark is the text color here (onBackground and onSurface), and badgeGold is shared with
 * the dark scheme, so changing either constant changes both themes.
 */
private val LightColorScheme = lightColorScheme(
    primary = accentLight,
    onPrimary = surfaceLight,
    primaryContainer = accentSoftLight,
    onPrimaryContainer = accentLight,
    secondary = mutedLight,
    onSecondary = surfaceLight,
    secondaryContainer = accentSoftLight,
    onSecondaryContainer = accentLight,
    tertiary = badgeGold,
    background = backgroundLight,
    onBackground = backgroundDark,
    surface = surfaceLight,
    onSurface = backgroundDark,
    surfaceVariant = backgroundLight,
    onSurfaceVariant = mutedLight,
    error = dangerLight,
    onError = surfaceLight,
    errorContainer = dangerLight,
    onErrorContainer = surfaceLight,
    outline = borderLight,
)

// Palet-onderdelen die Material's ColorScheme niet heeft.
private val DarkExtraColors = KampvuurExtraColors(
    sunken = sunkenDark,
    cardGradientTop = cardGradientTopDark,
    dimmedText = dimmedTextDark,
    success = successDark,
    badgeEarnedBorder = badgeEarnedBorderDark,
    pollMetaText = pollMetaTextDark,
    accentTextOnSoft = accentTextOnSoftDark,
    goldTileBackground = goldTileBackgroundDark,
    balk = balkDark,
    accentRand = accentBorderDark,
)

/**
 * The light palette has fewer own shades: cardGradientTop reuses accentSoftLight, pollMetaText
 * reuses mutedLight and goldTileBackground reuses badgeEarnedBorderLight.
 */
private val LightExtraColors = KampvuurExtraColors(
    sunken = sunkenLight,
    cardGradientTop = accentSoftLight,
    dimmedText = dimmedTextLight,
    success = successLight,
    badgeEarnedBorder = badgeEarnedBorderLight,
    pollMetaText = mutedLight,
    accentTextOnSoft = accentLight,
    goldTileBackground = badgeEarnedBorderLight,
    balk = balkLight,
    accentRand = accentBorderLight,
)

/**
 * DarkExtraColors is only the fallback for reads outside a MusicListTheme provider;
 * compositionLocalOf makes readers recompose when the provided value switches between dark and
 * light.
 */
val LocalKampvuurExtraColors = compositionLocalOf { DarkExtraColors }

/**
 * dynamicColor defaults to false, so the fixed palette is used unless a caller asks for wallpaper
 * colors.
 */
@Composable
fun MusicListTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    // Dynamic color is available on Android 12+
    dynamicColor: Boolean = false,
    content: @Composable () -> Unit
) {
    val colorScheme = when {
        // Dynamic schemes need API 31 (S); on older devices the request is ignored, e.g.
        // dynamicColor=true, SDK 30, darkTheme=true falls through to DarkColorScheme.
        dynamicColor && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S -> {
            val context = LocalContext.current
            if (darkTheme) dynamicDarkColorScheme(context) else dynamicLightColorScheme(context)
        }

        darkTheme -> DarkColorScheme
        else -> LightColorScheme
    }

    // The extras depend only on darkTheme, so with dynamic color on they still come from the fixed
    // palette while the Material roles follow the wallpaper.
    val extras = if (darkTheme) DarkExtraColors else LightExtraColors

    CompositionLocalProvider(LocalKampvuurExtraColors provides extras) {
        MaterialTheme(
            colorScheme = colorScheme,
            typography = Typography,
            content = content
        )
    }
}

package nl.wellevik.kampvuur.ui.theme

import androidx.compose.ui.graphics.Color

val AccentLight = Color(0xFFD9541F)
val AccentDark = Color(0xFFFF8A50)
val AccentSoftLight = Color(0xFFFBE4D8)
val AccentSoftDark = Color(0xFF4A2A1C)
val BackgroundLight = Color(0xFFFBF4EC)
val BackgroundDark = Color(0xFF1C1512)
val SurfaceLight = Color(0xFFFFFDFB)
val SurfaceDark = Color(0xFF241C17)
val BorderLight = Color(0xFFE7D9C9)
val BorderDark = Color(0xFF3A2E27)
val MutedLight = Color(0xFF7A6657)
val MutedDark = Color(0xFFB8A99C)
val SuccessLight = Color(0xFF4E8B2C)
val SuccessDark = Color(0xFF7BC24A)
val DangerLight = Color(0xFFC23B2A)
val DangerDark = Color(0xFFF2705E)

/**
 * Badge gold has one value shared by both themes.
 */
val BadgeGold = Color(0xFFB8860B)

// Sunken well
val SunkenDark = Color(0xFF2A211B)
val SunkenLight = Color(0xFFF3E9DD)

// Card gradient top stop
val CardGradientTopDark = Color(0xFF33231A)

// Accent text on soft accent
val AccentTextOnSoftDark = Color(0xFFFFC08F)

// Dimmed text
val DimmedTextDark = Color(0xFF6B584B)
val DimmedTextLight = Color(0xFF9C8975)

// Poll caption / muted meta text
val PollMetaTextDark = Color(0xFF7A6657)

// Gold-tinted tile
val GoldTileBackgroundDark = Color(0xFF3A2E1C)

// Earned-badge ring
val BadgeEarnedBorderDark = Color(0xFF5A4410)
val BadgeEarnedBorderLight = Color(0xFFE0C88A)

// Message bubbles (own = accent, other = neutral)
val OwnBubbleLight = Color(0xFFD9541F)
/**
 * The dark own bubble uses a deeper accent than AccentDark so the light text on it stays readable.
 */
val OwnBubbleDark = Color(0xFF7A2E10)
val OwnBubbleTextLight = Color(0xFFFFFDFB)
/**
 * Own-bubble text is the same in both modes and matches SurfaceLight.
 */
val OwnBubbleTextDark = Color(0xFFFFFDFB)
val OtherBubbleLight = Color(0xFFF1E4D6)
val OtherBubbleDark = Color(0xFF2E2520)

// Card-header bands
val BalkDark = Color(0xFF1F1815)
/**
 * Light header band equals SurfaceLight, so it blends into light cards.
 */
val BalkLight = Color(0xFFFFFDFB)

// Highlighted card-header border
val AccentBorderDark = Color(0xFF6B4A34)
val AccentBorderLight = Color(0xFFD9B48F)

// Warning banner
val BannerBackground = Color(0xFF2E2119)
val BannerText = Color(0xFFF5EDE6)

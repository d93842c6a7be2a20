package nl.wellevik.kampvuur.ui.theme

// A file of its own: on the JVM `accentDark` and `AccentDark` in one file would get the same
// getter (getAccentDark) and clash.

/**
 * The palette and [Fredoka] under the camelCase names that Theme.kt and several screens read.
 */
val accentLight = AccentLight
val accentDark = AccentDark
val accentSoftLight = AccentSoftLight
val accentSoftDark = AccentSoftDark
val backgroundLight = BackgroundLight
val backgroundDark = BackgroundDark
val surfaceLight = SurfaceLight
val surfaceDark = SurfaceDark
val borderLight = BorderLight
val borderDark = BorderDark
val mutedLight = MutedLight
val mutedDark = MutedDark
val successLight = SuccessLight
val successDark = SuccessDark
val dangerLight = DangerLight
val dangerDark = DangerDark
val badgeGold = BadgeGold
val sunkenDark = SunkenDark
val sunkenLight = SunkenLight
val cardGradientTopDark = CardGradientTopDark
val accentTextOnSoftDark = AccentTextOnSoftDark
val dimmedTextDark = DimmedTextDark
val dimmedTextLight = DimmedTextLight
val pollMetaTextDark = PollMetaTextDark
val goldTileBackgroundDark = GoldTileBackgroundDark
val badgeEarnedBorderDark = BadgeEarnedBorderDark
val badgeEarnedBorderLight = BadgeEarnedBorderLight
val balkDark = BalkDark
val balkLight = BalkLight
val accentBorderDark = AccentBorderDark
val accentBorderLight = AccentBorderLight
val bannerBackground = BannerBackground
val bannerText = BannerText
val fredoka = Fredoka

package nl.wellevik.kampvuur.ui.wensen

import nl.wellevik.kampvuur.ui.common.media.MediaSoort

/** Hoe een wens-bijlage wordt getoond. */
enum class WensBijlagePresentatie { AFBEELDING, VIDEO, BESTAND }

/** Leid de weergave af uit het bijlage-soort zoals de server het meegeeft. */
fun wensBijlagePresentatie(soort: String): WensBijlagePresentatie = when (soort) {
    "afbeelding" -> WensBijlagePresentatie.AFBEELDING
    "video" -> WensBijlagePresentatie.VIDEO
    else -> WensBijlagePresentatie.BESTAND
}

/** Vertaalt het bijlage-soort naar het bijbehorende media-soort. */
fun mediaSoortVanBijlage(soort: String): MediaSoort = when (wensBijlagePresentatie(soort)) {
    // Goes through the presentation mapping, so unknown kinds become BESTAND here too rather than
    // failing.
    WensBijlagePresentatie.AFBEELDING -> MediaSoort.AFBEELDING
    // Only the exact lowercase strings match, so "Video" also falls through to BESTAND.
    WensBijlagePresentatie.VIDEO -> MediaSoort.VIDEO
    WensBijlagePresentatie.BESTAND -> MediaSoort.BESTAND
}

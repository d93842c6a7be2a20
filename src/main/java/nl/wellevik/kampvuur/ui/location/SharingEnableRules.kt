package nl.wellevik.kampvuur.ui.location

import nl.wellevik.kampvuur.network.dto.LocationMode

/**
 * Welke toestemmingsstap nodig is voordat we een locatiemodus mogen zetten.
 */
object SharingEnableRules {
    fun stepFor(
        mode: LocationMode,
        hasForeground: Boolean,
        hasBackground: Boolean,
    ): EnableStep {
        // NEVER = geen permissie nodig, ongeacht de bestaande toestemmingen.
        if (mode == LocationMode.NEVER) return EnableStep.SET_MODE
        // Foreground is checked before background, so a missing background permission is never
        // asked for while foreground is also missing.
        if (!hasForeground) return EnableStep.ASK_FOREGROUND_FIRST
        // The mode is set right away; the background request comes after it.
        if (!hasBackground) return EnableStep.SET_MODE_THEN_ASK_BACKGROUND
        return EnableStep.SET_MODE
    }
}

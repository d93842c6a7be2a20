package nl.wellevik.kampvuur.data.kaart

import android.content.Context

/**
 * Bewaart de laag-keuze van de gebruiker in SharedPreferences, zodat die
 * over app-herstarts behouden blijft.
 */
class KaartFilterOpslag(context: Context) {

    private val prefs = context.getSharedPreferences("kaart_filters", Context.MODE_PRIVATE)

    fun lees(): KaartFilters {
        // No stored set yet means the default of all layers on, which differs from an empty stored
        // set meaning every layer off.
        val opgeslagen = prefs.getStringSet(SLEUTEL, null) ?: return KaartFilters()
        // Names with no matching KaartLaag are dropped silently, so renaming an enum entry turns
        // that layer off.
        val lagen = opgeslagen.mapNotNull { naam -> KaartLaag.entries.firstOrNull { it.name == naam } }.toSet()
        return KaartFilters(lagen)
    }

    fun bewaar(filters: KaartFilters) {
        prefs.edit().putStringSet(SLEUTEL, filters.aan.map { it.name }.toSet()).apply()
    }

    private companion object {
        // Het enige veld van deze opslag — `aan` (set van KaartLaag-namen).
        const val SLEUTEL = "aan"
    }
}

@file:JvmName("KeuzeDtoKt")

package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import nl.wellevik.kampvuur.network.ApiConfig

// Zet een ruwe JSON-lijst om in weergeefbare keuzes; elementen die niet te decoderen
// of onvolledig zijn worden overgeslagen in plaats van de hele lijst te laten falen.
fun JsonElement?.leesKeuzes(): List<KeuzeDto> {
    // Alleen een JSON-array is geldig; anders leeg.
    val elementen = (this as? JsonArray)?.toList() ?: return emptyList()
    // Kept elements stay in their input order.
    return elementen.mapNotNull { el ->
        val dto = runCatching {
            // A missing `sleutel` or `titel` throws here, and that element becomes null.
            ApiConfig.json.decodeFromJsonElement(KeuzeDto.serializer(), el)
        }.getOrNull()
        // Een keuze zonder sleutel/titel/opties is nooit weergeefbaar.
        dto?.takeIf {
            // Missing `opties` decode as an empty list, so such an element is dropped here.
            // Whitespace-only keys or titles count as blank.
            it.sleutel.isNotBlank() && it.titel.isNotBlank() && it.opties.isNotEmpty()
        }
    }
}

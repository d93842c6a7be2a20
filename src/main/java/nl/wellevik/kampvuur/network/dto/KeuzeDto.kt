package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.Serializable

// Eén keuzevraag met haar opties.
//  - `sleutel` en `titel` zijn verplicht.
//  - `versie` is standaard 1.
//  - `uitleg` en `opties` zijn optioneel (leeg als ze ontbreken).
@Serializable
data class KeuzeDto(
    val sleutel: String,
    val versie: Int = 1,
    val titel: String,
    val uitleg: String = "",
    val opties: List<KeuzeOptieDto> = emptyList(),
)

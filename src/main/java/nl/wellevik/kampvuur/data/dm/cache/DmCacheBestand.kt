package nl.wellevik.kampvuur.data.dm.cache

import kotlinx.serialization.Serializable
import nl.wellevik.kampvuur.network.dto.DmBerichtOut
import nl.wellevik.kampvuur.network.dto.DmSleutelOut

// Uitleg (beginner): dit is wat we als cachebestand (geserialiseerd) bewaren: de berichten
// en de sleutels van de ander.
@Serializable
data class DmCacheBestand(
    val versie: Int,
    /** Wanneer deze kopie is opgeslagen. */
    val opgeslagenOp: Long,
    val berichten: List<DmBerichtOut>,
    val sleutelsVanDeAnder: List<DmSleutelOut> = emptyList(),
)

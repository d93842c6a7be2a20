package nl.wellevik.kampvuur.data.dm.cache

import nl.wellevik.kampvuur.network.dto.DmBerichtOut
import nl.wellevik.kampvuur.network.dto.DmSleutelOut

// De inhoud van de cache voor één gespreksgenoot.
data class DmCacheInhoud(
    val berichten: List<DmBerichtOut>,
    val sleutelsVanDeAnder: List<DmSleutelOut>,
)

package nl.wellevik.kampvuur.data.dm

import nl.wellevik.kampvuur.network.dto.DmKluisIn
import nl.wellevik.kampvuur.network.dto.DmKluisOut

/** API-call die de kluis met de nieuwe code opslaat. */
suspend fun DmRepository.putNewRecoveryCode(body: DmKluisIn): DmKluisOut =
    api.putDmKluis(body)

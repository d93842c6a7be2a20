package nl.wellevik.kampvuur.data.dm

import nl.wellevik.kampvuur.network.dto.DmKluisIn
import nl.wellevik.kampvuur.network.dto.DmLidSleutelsOut
import nl.wellevik.kampvuur.network.dto.DmSleutelIn

/** Het POST-verzoek dat de identiteit opstuurt (API-laag). Retourneert de sleutels van het lid. */
internal suspend fun DmRepository.publishDmIdentity(publicKeyB64: String?, vault: DmKluisIn): DmLidSleutelsOut {
    // A null publicKeyB64 throws NullPointerException here before any request is sent.
    return api.postDmSleutel(DmSleutelIn(publicKeyB64!!, vault))
}

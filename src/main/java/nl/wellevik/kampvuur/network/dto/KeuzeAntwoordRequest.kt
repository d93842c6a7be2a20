package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.Serializable

// Body met de gekozen optie-`waarde` als antwoord op een keuze.
@Serializable
data class KeuzeAntwoordRequest(val waarde: String)

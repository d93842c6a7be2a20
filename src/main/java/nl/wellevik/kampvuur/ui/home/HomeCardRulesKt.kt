package nl.wellevik.kampvuur.ui.home

import nl.wellevik.kampvuur.network.dto.WensNieuwsRegelDto

/**
 * Pil-label voor de status van een nieuws-regel op de wensen-kaart.
 * in_aanbouw → "WIP", gepland → "Gepland", live → "Live", afgewezen → "Niet doen";
 * bij elke andere status blijft het meegegeven statusLabel staan.
 */
internal fun wensenKaartStatusPilLabel(status: String, statusLabel: String): String =
    when (status) {
        "live" -> "Live"
        "gepland" -> "Gepland"
        "in_aanbouw" -> "WIP"
        "afgewezen" -> "Niet doen"
        else -> statusLabel
    }

/**
 * Het label van de regel zelf gaat voor; zonder label valt het terug op het statuslabel.
 */
internal fun wensenKaartPilLabel(regel: WensNieuwsRegelDto): String =
    regel.label ?: wensenKaartStatusPilLabel(regel.status, regel.statusLabel)

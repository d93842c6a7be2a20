package nl.wellevik.kampvuur.ui.gesprekken

import nl.wellevik.kampvuur.network.dto.ChannelDto
import nl.wellevik.kampvuur.network.dto.DmGesprekOut
import nl.wellevik.kampvuur.network.dto.GesprekDto

/**
 * Eén rij van de gesprekkenlijst zoals de server hem levert: een kanaal of een privégesprek, met
 * de gedeelde velden voor sortering, favorieten en ongelezen.
 */
sealed class GesprekRij {
    abstract val soort: String
    abstract val doelId: Int
    abstract val ongelezen: Int
    abstract val favoriet: Boolean
    abstract val laatsteBerichtOp: String?

    /** "kanaal-<id>" of "dm-<memberId>": uniek over beide soorten heen. */
    val sleutel: String get() = "$soort-$doelId"

    data class Kanaal(
        val kanaal: ChannelDto,
        override val ongelezen: Int,
        override val favoriet: Boolean,
        override val laatsteBerichtOp: String?,
    ) : GesprekRij() {
        override val soort: String get() = "kanaal"
        override val doelId: Int get() = kanaal.id
    }

    data class Prive(
        val gesprek: DmGesprekOut,
        override val ongelezen: Int,
        override val favoriet: Boolean,
        override val laatsteBerichtOp: String?,
    ) : GesprekRij() {
        override val soort: String get() = "dm"
        override val doelId: Int get() = gesprek.memberId
    }
}

/** De serverrijen als [GesprekRij]; een rij zonder kanaal en zonder privégesprek valt weg. */
fun gesprekRijen(gesprekken: List<GesprekDto>): List<GesprekRij> = gesprekken.mapNotNull { g ->
    when {
        g.kanaal != null -> GesprekRij.Kanaal(g.kanaal, g.ongelezen, g.favoriet, g.laatsteBerichtOp)
        g.dm != null -> GesprekRij.Prive(g.dm, g.ongelezen, g.favoriet, g.laatsteBerichtOp)
        else -> null
    }
}

/** Favorieten en de overige rijen, elk in de oorspronkelijke volgorde. */
fun splitsFavorieten(rijen: List<GesprekRij>): Pair<List<GesprekRij>, List<GesprekRij>> =
    rijen.partition { it.favoriet }

/**
 * Rij [sleutel] kreeg een nieuw bericht: één ongelezen erbij, en het tijdstip (als bekend) als
 * laatste bericht. Andere rijen blijven zoals ze zijn.
 */
fun metNieuwBericht(rijen: List<GesprekRij>, sleutel: String, op: String?): List<GesprekRij> =
    rijen.map { rij ->
        if (rij.sleutel != sleutel) return@map rij
        val tijd = op ?: rij.laatsteBerichtOp
        when (rij) {
            is GesprekRij.Kanaal -> rij.copy(ongelezen = rij.ongelezen + 1, laatsteBerichtOp = tijd)
            is GesprekRij.Prive -> rij.copy(ongelezen = rij.ongelezen + 1, laatsteBerichtOp = tijd)
        }
    }

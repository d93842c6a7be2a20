package nl.wellevik.kampvuur.ui.gesprekken

import nl.wellevik.kampvuur.network.dto.MemberOut

/**
 * Defaults describe the state before the first load: loading, device locked, and favourite limits
 * unknown (null). favorieten and overige recompute splitsFavorieten on every read and are not
 * cached, so each access walks all of rijen.
 */
data class GesprekkenUiState(
    val isLoading: Boolean = true,
    val error: String? = null,
    /** Kanalen en privégesprekken samen; [favorieten] en [overige] splitsen ze. */
    val rijen: List<GesprekRij> = emptyList(),
    val ledenById: Map<Int, MemberOut> = emptyMap(),
    val apparaatVergrendeld: Boolean = true,
    /** Ontsleutelde voorproefjes van privégesprekken. */
    val voorproefjes: Map<Int, Voorproefje> = emptyMap(),
    /** Het maximale aantal favorieten; `null` zolang dat niet bekend is. */
    val favorietenMaximum: Int? = null,
    /** Het huidige aantal favorieten; `null` zolang dat niet bekend is. */
    val favorietenAantal: Int? = null,
    /** De sleutels waar nu een favoriet-wijziging voor loopt. */
    val favorietBezigSleutels: Set<String> = emptySet(),
    /** De leden van wie de sleutel gewijzigd is. */
    val gewijzigdeSleutels: Set<Int> = emptySet(),
    /** Hoe de lijst geordend wordt. */
    val sortering: GesprekkenSortering = GesprekkenSortering.standaard,
) {
    /** De rijen die als favoriet gemarkeerd zijn. */
    val favorieten: List<GesprekRij>
        get() = splitsFavorieten(rijen).first

    /** De overige rijen. */
    val overige: List<GesprekRij>
        get() = splitsFavorieten(rijen).second
}

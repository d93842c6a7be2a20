package nl.wellevik.kampvuur.data.spoilerwacht

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import nl.wellevik.kampvuur.network.dto.ChannelDto
import nl.wellevik.kampvuur.network.dto.SpoilerwachtStandDto

/**
 * De spoilerpoort: houdt per kanaal de spoilerwacht-stand bij en onthoudt
 * op welke kanalen deze gebruiker heeft geweigerd.
 */
class Spoilerpoort {

    private val _standen = MutableStateFlow<Map<Int, SpoilerwachtStandDto>>(emptyMap())

    /** De stand per kanaal. Een ontbrekend kanaal is een kanaal zonder bron. */
    val standen: StateFlow<Map<Int, SpoilerwachtStandDto>> = _standen.asStateFlow()

    /** Kanalen waar deze gebruiker heeft geweigerd. */
    private val geweigerd = mutableSetOf<Int>()

    /**
     * Teller die bij elke ontvangen stand ophoogt; een kanalenlijst met een
     * oudere generatie wordt genegeerd.
     */
    private var generatie = 0L

    /** Of het kanaal dicht staat. */
    fun dicht(kanaalId: Int): Boolean = _standen.value[kanaalId]?.dicht == true

    fun stand(kanaalId: Int): SpoilerwachtStandDto? = _standen.value[kanaalId]

    /** De huidige generatie. */
    @Synchronized
    fun generatie(): Long = generatie

    /**
     * Neemt de standen uit een verse kanalenlijst over.
     *
     * Kanalen waar deze gebruiker heeft geweigerd, blijven dicht.
     *
     * Wordt overgeslagen als de lijst ouder is dan wat ondertussen in
     * [onStandOntvangen] is gezet.
     */
    @Synchronized
    fun onKanalenGeladen(kanalen: List<ChannelDto>, generatie: Long = this.generatie) {
        // A channel list fetched before a later onStandOntvangen would overwrite that newer state,
        // so it is dropped.
        if (generatie < this.generatie) return
        val samengevoegd = mutableMapOf<Int, SpoilerwachtStandDto>()
        kanalen.forEach { kanaal ->
            val stand = kanaal.spoilerwacht ?: return@forEach
            // A refusal outlives fresh data: the server's state is kept but forced closed.
            samengevoegd[kanaal.id] = if (kanaal.id in geweigerd) stand.copy(dicht = true) else stand
        }
        _standen.value = samengevoegd.toMap()
    }

    /**
     * Onthoudt een weigering.
     *
     * Overleeft de volgende kanalenlijst: het kanaal blijft dicht.
     */
    @Synchronized
    fun onGeweigerd(kanaalId: Int) {
        geweigerd += kanaalId
        // With no known state, a default state is created so the channel still reads as closed.
        val stand = _standen.value[kanaalId] ?: SpoilerwachtStandDto()
        _standen.value = _standen.value + (kanaalId to stand.copy(dicht = true))
    }

    /**
     * Neemt een zojuist teruggegeven stand over.
     *
     * Een stand zonder bron haalt het kanaal weg.
     */
    @Synchronized
    fun onStandOntvangen(kanaalId: Int, stand: SpoilerwachtStandDto) {
        // Callers that captured generation 4 before this call now pass 4 < 5 and their list is
        // ignored.
        generatie += 1

        // The server's answer overrides an earlier local refusal in both directions.
        if (stand.dicht) geweigerd += kanaalId else geweigerd -= kanaalId
        _standen.value = when (stand.bron) {
            // Without a source the entry is removed, even when the state is closed.
            null -> _standen.value - kanaalId
            else -> _standen.value + (kanaalId to stand)
        }
    }
}

package nl.wellevik.kampvuur.data.keuzes

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import nl.wellevik.kampvuur.data.util.ApiResult
import nl.wellevik.kampvuur.network.dto.KeuzeAntwoordDto
import nl.wellevik.kampvuur.network.dto.KeuzeDto
import nl.wellevik.kampvuur.network.dto.KeuzeOptieDto
import nl.wellevik.kampvuur.network.dto.leesKeuzes

/**
 * Houdt het keuzevenster bij: de openstaande keuzes van het lid en de
 * kies-aanroep.
 *
 * De open-lijst komt mee in elk geslaagd antwoord en vervangt de wachtrij.
 *
 * De wachtrij is per lid: krijgt een ander lid in dezelfde sessie
 * openstaande keuzes, dan wordt zij vervangen — nooit gemengd.
 */
class KeuzesRegister(
    private val scope: CoroutineScope,
    private val beantwoord: suspend (sleutel: String, waarde: String) -> ApiResult<KeuzeAntwoordDto>,
    /**
     * Wordt aangeroepen na een geslaagd kies-bericht; een fout hierin
     * wordt stil opgevangen.
     */
    private val naAntwoord: suspend () -> Unit,
) {
    private var gevraagdVoorLid: Int? = null
    private val _venster = MutableStateFlow<KeuzeVenster?>(null)

    /** Het keuzevenster, of `null` als er niets is geopend. */
    val venster: StateFlow<KeuzeVenster?> = _venster.asStateFlow()

    /**
     * Opent het venster met de openstaande keuzes, één keer per lid.
     *
     * @param openKeuzes de openstaande keuzes uit de sessie.
     */
    fun opSessie(lidId: Int, openKeuzes: List<KeuzeDto>) {
        // Only once per member: after 'later' the window stays closed until another member logs
        // in.
        if (gevraagdVoorLid == lidId) return
        // An empty list does not mark the member as asked, so a later session with open choices
        // still opens the window.
        if (openKeuzes.isEmpty()) return
        gevraagdVoorLid = lidId
        _venster.value = KeuzeVenster(openKeuzes)
    }

    /** Uitgelogd: venster sluiten. */
    fun opUitgelogd() {
        // The member stays marked as asked, so logging back in as the same member does not reopen
        // the window.
        _venster.value = null
    }

    /**
     * 'Later': sluit zonder bericht.
     */
    fun later() {
        // Tijdens een lopende kies-aanroep blijft het venster open.
        if (_venster.value?.bezig == true) return
        _venster.value = null
    }

    /**
     * Verstuurt de gekozen optie; lukt het niet, dan blijft het venster
     * staan voor een tweede poging.
     */
    fun kies(optie: KeuzeOptieDto) {
        val huidig = _venster.value ?: return
        if (huidig.bezig) return
        val keuze = huidig.keuze
        // The busy flag blocks a second call and 'later' until the result arrives.
        _venster.value = huidig.copy(bezig = true)
        scope.launch {
            // The choice is captured before the call starts, so the answer always belongs to the
            // choice shown when the option was picked.
            when (val resultaat = beantwoord(keuze.sleutel, optie.waarde)) {
                is ApiResult.Success -> {
                    // The server list replaces the whole queue, including choices further back,
                    // rather than dropping only the head.
                    val open = resultaat.value.open.leesKeuzes()
                    _venster.value = if (open.isEmpty()) null else KeuzeVenster(open)
                    // A failure here does not change the window, which has already been set.
                    runCatching { naAntwoord() }
                }

                is ApiResult.Failure -> _venster.value =
                    when {
                        // 404: de keuze bestaat niet meer; door naar de
                        // volgende in de wachtrij.
                        resultaat.statusCode == 404 -> {
                            // The old queue minus its first element; for example, three choices
                            // leave two, and one choice closes the window.
                            val rest = huidig.wachtrij.drop(1)
                            if (rest.isEmpty()) null else KeuzeVenster(rest)
                        }

                        resultaat.isNetworkError ->
                            huidig.copy(
                                bezig = false,
                                fout = "Geen verbinding: je keuze is nog niet opgeslagen. Probeer het opnieuw.",
                            )

                        else ->
                            huidig.copy(
                                bezig = false,
                                fout = "Je keuze kon niet worden opgeslagen. Probeer het opnieuw.",
                            )
                    }
            }
        }
    }

    /**
     * These are pure helpers without register state, usable without an instance.
     */
    companion object {
        /** Alleen een onomkeerbare optie vraagt eerst om bevestiging. */
        fun vraagtBevestiging(optie: KeuzeOptieDto): Boolean = optie.onomkeerbaar

        /**
         * Deelt de uitleg op lege regels op in alinea's; lege alinea's
         * vallen weg.
         */
        fun alineas(uitleg: String): List<String> =
            uitleg.split("\n\n")
                .map { it.trim() }
                .filter { it.isNotEmpty() }
    }
}

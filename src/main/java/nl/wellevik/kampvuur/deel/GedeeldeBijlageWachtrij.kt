package nl.wellevik.kampvuur.deel

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Bewaart een binnenkomend gedeeld bestand tot de gebruiker een doel heeft gekozen. Er is één
 * "wachtend"-slot; een nieuwe binnenkomst overschrijft een eventuele vorige.
 */
class GedeeldeBijlageWachtrij {
    /**
     * Ids only increase, so each arrival gets a fresh id even for the same URI; not thread-safe,
     * so calls must come from one thread.
     */
    private var volgnummer = 0L

    private val _wachtend = MutableStateFlow<GedeeldeBijlage?>(null)
    val wachtend: StateFlow<GedeeldeBijlage?> = _wachtend.asStateFlow()

    /** Een nieuw gedeeld bestand arriveert — bind het aan een nieuwe wachtende entry zonder doel. */
    fun ontvang(uri: String, naam: String) {
        _wachtend.value = GedeeldeBijlage(id = ++volgnummer, uri = uri, naam = naam)
    }

    /** De gebruiker heeft een doel gekozen voor de wachtende entry. */
    fun wijsToe(doel: DeelDoel) {
        // With nothing waiting this stays null, so an assignment made after a cancel is dropped.
        _wachtend.value = _wachtend.value?.copy(doel = doel)
    }

    /**
     * Neem (en wis) de wachtende entry als hij voor [doel] bedoeld is, anders `null`.
     */
    fun neemVoor(doel: DeelDoel): GedeeldeBijlage? {
        // Taking clears the slot, so one attachment is handed out at most once; an entry with no
        // target never matches.
        val wachtend = _wachtend.value ?: return null
        // Equality on the sealed types: a Prive and a Kanaal with the same number never match each
        // other.
        if (wachtend.doel != doel) return null
        _wachtend.value = null
        return wachtend
    }

    /** De gebruiker heeft het delen geannuleerd; laat het bestand gaan. */
    fun annuleer() {
        _wachtend.value = null
    }
}

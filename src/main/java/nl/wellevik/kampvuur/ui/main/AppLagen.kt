package nl.wellevik.kampvuur.ui.main

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/**
 * De losse lagen over het hele scherm, elk als observeerbare state.
 */
class AppLagen {
    /** Id en naam van het getoonde lid. */
    var lid by mutableStateOf<Pair<Int, String>?>(null)
    var lidBadgeSleutel by mutableStateOf<String?>(null)
    var eigenBadgeSleutel by mutableStateOf<String?>(null)
    var botId by mutableStateOf<Int?>(null)
    var fotosVoorNummerId by mutableStateOf<Int?>(null)
    var afspeellijstKiezerVoorNummerId by mutableStateOf<Int?>(null)
    var onbekendeLink by mutableStateOf<String?>(null)
    var nummerToevoegenOpen by mutableStateOf(false)
    var schudSheetOpen by mutableStateOf(false)
    var sorteermenuOpen by mutableStateOf(false)
    var nieuwKanaalOpen by mutableStateOf(false)
    var nieuwPriveOpen by mutableStateOf(false)
    var openDmLidId by mutableStateOf<Int?>(null)
    var openKanaalId by mutableStateOf<Int?>(null)

    /** Sluit de lagen; sorteermenuOpen, openDmLidId en openKanaalId blijven staan. */
    fun sluitAlles() {
        // Only resets the layers listed here; sorteermenuOpen, openDmLidId and openKanaalId keep
        // their values, so an open DM or channel survives closing all overlays.
        lid = null; lidBadgeSleutel = null; eigenBadgeSleutel = null; botId = null
        fotosVoorNummerId = null; afspeellijstKiezerVoorNummerId = null
        onbekendeLink = null
        nummerToevoegenOpen = false; schudSheetOpen = false
        nieuwKanaalOpen = false; nieuwPriveOpen = false
    }
}

package nl.wellevik.kampvuur.ui.common

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.StateFlow
import java.time.Duration
import java.time.LocalDate
import java.time.LocalDateTime

/**
 * Een "vandaag"-klok die op middernacht zelf de datum ververst, zodat
 * relatieve labels als "vandaag" na middernacht meteen kloppen.
 *
 * Wekt alleen op als [voorgrond] `true` is: in de achtergrond tikt er geen
 * timer, en bij terugkeren wordt de datum direct ververst (i.p.v. op de volgende
 * tik te wachten). Geeft de huidige datum terug.
 */
@Composable
fun rememberVandaag(voorgrond: StateFlow<Boolean>): LocalDate {
    // The remembered state keeps the last date across recompositions; the effect below is what
    // moves it forward.
    val vandaag = remember { mutableStateOf(LocalDate.now()) }
    val actief by voorgrond.collectAsState()
    // Keying on the foreground flag cancels the loop when the app goes to the background and
    // restarts it on return.
    LaunchedEffect(actief) {
        if (!actief) return@LaunchedEffect
        // Direct verversen voor het geval er terwijl we niet zichtbaar waren
        // een dagwisseling heeft plaatsgevonden.
        vandaag.value = LocalDate.now()
        while (true) {
            // The delay is worked out again after every wake-up, so a late tick never carries over
            // into the next day.
            delay(msTotMiddernacht(LocalDateTime.now()))
            vandaag.value = LocalDate.now()
        }
    }
    return vandaag.value
}

/** Aantal milliseconden vanaf [nu] tot de volgende kalendermiddernacht.
 *  Aangeroepen direct op middernacht geeft hij een volle dag terug. */
fun msTotMiddernacht(nu: LocalDateTime): Long =
    Duration.between(nu, nu.toLocalDate().plusDays(1).atStartOfDay()).toMillis()

package nl.wellevik.kampvuur.ui.navigatie

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember

import nl.wellevik.kampvuur.data.util.ApiResult
import nl.wellevik.kampvuur.di.AppContainer
import nl.wellevik.kampvuur.ui.main.GedeeldeViewModels
import nl.wellevik.kampvuur.ui.navigatie.regels.HaardTreffer
import nl.wellevik.kampvuur.ui.navigatie.regels.HaardZoekbron

/**
 * Tellers voor de navigatie: het aantal kanalen met een vermelding, ongelezen
 * kampactiviteit en nieuw wensen-nieuws sinds het laatste bezoek.
 */
@Composable
fun navigatieTellers(
    container: AppContainer,
    vms: GedeeldeViewModels,
): NavigatieTellers {
    val gesprekken by vms.gesprekken.uiState.collectAsState()
    val kampUnread by container.activityUnreadController.unreadCount.collectAsState()
    val nieuws by container.wensenNieuwsController.nieuws.collectAsState()
    return NavigatieTellers(
        gesprekken.mentionedChannelIds.size,
        kampUnread,
        nieuws?.nieuwSindsBezoek ?: 0,
    )
}

/**
 * Bouwt de zoekbron voor de zoekhaard uit de kanalen, de ledenlijst en de zichtbare functies.
 *
 * @param actief of de ledenlijst opgehaald moet worden.
 */
@Composable
fun haardZoekbron(
    container: AppContainer,
    vms: GedeeldeViewModels,
    actief: Boolean,
    zichtbareFuncties: List<Functie>,
): HaardZoekbron {
    val gesprekken by vms.gesprekken.uiState.collectAsState()

    // Kept only while this composable stays in the composition. If it leaves and comes back, the
    // list starts empty and the members are fetched again.
    val voltooideLeden = remember { mutableStateOf<List<HaardTreffer.Persoon>>(emptyList()) }
    LaunchedEffect(actief) {
        // Leden worden maar één keer opgehaald zolang de lijst gevuld is.
        if (!actief || voltooideLeden.value.isNotEmpty()) return@LaunchedEffect
        val result = container.membersRepository.getMembers()
        // Only a success replaces the list. A failure, or a success with no members, leaves it
        // empty, so the fetch runs again the next time actief becomes true.
        if (result is ApiResult.Success) {
            voltooideLeden.value = result.value.map {
                HaardTreffer.Persoon(memberId = it.id, naam = it.name, avatarUrl = it.avatarUrl)
            }
        }
    }

    // Reading voltooideLeden.value here makes it a key. When the fetch finishes, a new
    // HaardZoekbron is built with the members.
    return remember(gesprekken.channels, voltooideLeden.value, zichtbareFuncties) {
        val alleKanalen = gesprekken.channels.map {
            HaardTreffer.Kanaal(channelId = it.id, naam = it.name, ongelezen = it.unreadCount)
        }
        HaardZoekbron(
            kanalen = alleKanalen,
            personen = voltooideLeden.value,
            zichtbareFuncties = zichtbareFuncties,
        )
    }
}

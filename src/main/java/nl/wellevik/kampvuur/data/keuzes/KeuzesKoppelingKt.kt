package nl.wellevik.kampvuur.data.keuzes

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import nl.wellevik.kampvuur.data.session.SessionState
import nl.wellevik.kampvuur.network.dto.leesKeuzes

/**
 * Koppelt het register aan de sessie-stand:
 * - Bij inloggen: leesbevestiging-voorkeur uit de sessie laden
 *   en openstaande keuzes opvoeren.
 * - Bij uitloggen: register wissen.
 * - [SessionState.Unknown] doet niets.
 */
fun koppelKeuzesAanSessie(
    sessie: StateFlow<SessionState>,
    register: KeuzesRegister,
    leesbevestiging: LeesbevestigingStore,
    scope: CoroutineScope,
) {
    // Collection runs for the lifetime of the scope; every session change, including repeats, is
    // handled in order.
    scope.launch {
        sessie.collect { lus ->
            when (lus) {
                is SessionState.LoggedIn -> {
                    // The preference is loaded before the register runs, so the window opens only
                    // after the setting is in place.
                    leesbevestiging.vulUitSessie(lus.member.shareReadReceipts)
                    // The register ignores repeat emissions for the same member, so a session
                    // refresh does not reopen a window that was postponed with 'later'.
                    register.opSessie(lus.member.id, lus.member.openKeuzes.leesKeuzes())
                }
                SessionState.LoggedOut -> register.opUitgelogd()
                // An unknown session neither opens nor closes the window.
                SessionState.Unknown -> Unit
            }
        }
    }
}

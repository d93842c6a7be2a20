package nl.wellevik.kampvuur.network

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

/**
 * Sessie-gebeurtenissen uit de netwerklaag. [forcedLogout] meldt dat de server een sessie niet
 * meer kent (HTTP 401 op een verzoek met sessiecookie); het is hot en multicast, zodat zowel
 * SessionRepository als AppNavHost elke melding zien.
 */
class SessionEvents {
    private val gedwongen = MutableSharedFlow<Unit>(extraBufferCapacity = 1)

    val forcedLogout: SharedFlow<Unit> = gedwongen.asSharedFlow()

    /** Called by the OkHttp layer; never suspends, a melding while one is pending is dropped. */
    internal fun meldGedwongenUitlog() {
        gedwongen.tryEmit(Unit)
    }
}

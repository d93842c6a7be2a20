package nl.wellevik.kampvuur.data.chat.wachtrij

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import nl.wellevik.kampvuur.data.opslag.LokaleTekstOpslag

/**
 * Bewaart per Chat-kanaal de **onverzonden** berichten, met `kanaalId` als sleutel in de opslag.
 *
 * - Bij elke [lees] worden berichten die volgens [VerzendWachtrijBeleid.nogGeldig] niet meer geldig zijn
 *   weggelaten en wordt het bestand herschreven.
 * - Bij [zet] wordt de wachtrij via [VerzendWachtrijBeleid.bewaarbaar] begrensd.
 * - [wisAlles] wist de volledige opslag.
 *
 * @param opslag de tekstopslag achter de wachtrij.
 * @param klok bron van "nu" voor de geldigheidsberekening.
 * @param ioDispatcher IO-dispatcher.
 */
class VerzendWachtrij(
    private val opslag: LokaleTekstOpslag,
    private val klok: () -> Long = System::currentTimeMillis,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO,
) {
    private val schrijfSlot = Mutex()

    /**
     * De onverzonden berichten van het kanaal. Niet meer geldige berichten worden weggelaten; een onleesbaar
     * bestand of een bestand met een andere versie wordt verwijderd en levert een lege lijst op.
     */
    suspend fun lees(kanaalId: Int): List<WachtrijBericht> = withContext(ioDispatcher) {
        val ruw = opslag.lees(sleutel(kanaalId)) ?: return@withContext emptyList()
        val bestand = runCatching { json.decodeFromString<WachtrijBestand>(ruw) }.getOrNull()

        // An unreadable file or one with another version is deleted, so later reads don't keep
        // failing on it.
        if (bestand == null || bestand.versie != 1) {
            opslag.verwijder(sleutel(kanaalId))
            return@withContext emptyList()
        }

        val geldig = VerzendWachtrijBeleid.nogGeldig(bestand.berichten, klok())
        // Rewrite only when expired messages were dropped, so a plain read causes no write.
        if (geldig.size != bestand.berichten.size) {
            schrijf(kanaalId, geldig)
        }
        geldig
    }

    /** Bewaart (of vervangt op `localId`) [bericht] in de wachtrij van [kanaalId] en begrenst de wachtrij. */
    suspend fun zet(kanaalId: Int, bericht: WachtrijBericht) = withContext(ioDispatcher) {
        schrijfSlot.withLock {
            // This read already drops expired messages and may rewrite the file.
            val huidig = lees(kanaalId)
            // Dropping the entry with the same localId first makes this a replacement, with the new
            // message placed last.
            val zonderHetZelfde = huidig.filterNot { it.localId == bericht.localId }
            schrijf(kanaalId, VerzendWachtrijBeleid.bewaarbaar(zonderHetZelfde + bericht))
        }
    }

    /** Verwijdert het bericht met [localId] uit de wachtrij van [kanaalId]. */
    suspend fun verwijder(kanaalId: Int, localId: Long) = withContext(ioDispatcher) {
        schrijfSlot.withLock {
            schrijf(kanaalId, lees(kanaalId).filterNot { it.localId == localId })
        }
    }

    /** Wist alle wachtrij-bestanden. */
    suspend fun wisAlles(): Unit = withContext(ioDispatcher) {
        opslag.verwijderAlles()
    }

    /** Schrijft de [berichten] van [kanaalId]; een lege lijst verwijdert het bestand. */
    private fun schrijf(kanaalId: Int, berichten: List<WachtrijBericht>) {
        // An empty queue leaves no file behind rather than an empty one.
        if (berichten.isEmpty()) {
            opslag.verwijder(sleutel(kanaalId))
            return
        }
        val encoded = runCatching {
            json.encodeToString(WachtrijBestand(versie = 1, berichten = berichten))
        }.getOrNull() ?: return
        opslag.schrijf(sleutel(kanaalId), encoded)
    }

    private fun sleutel(kanaalId: Int): String = "kanaal-$kanaalId"

    private val json = Json {
        // Unknown keys are ignored, so a file with extra fields still decodes instead of being
        // deleted above.
        ignoreUnknownKeys = true
        encodeDefaults = true
    }
}

package nl.wellevik.kampvuur.data.dm.cache

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import nl.wellevik.kampvuur.data.opslag.LokaleTekstOpslag
import nl.wellevik.kampvuur.network.dto.DmBerichtOut
import nl.wellevik.kampvuur.network.dto.DmSleutelOut

/**
 * Persistente cache voor de geopende 1-op-1-gesprekken.
 *
 * Fouten bij het decoderen of coderen van een bestand worden opgevangen: een
 * onleesbaar bestand of een bestand met een onbekende versie wordt verwijderd en
 * geeft geen inhoud terug.
 */
class DmBerichtenCache(
    private val opslag: LokaleTekstOpslag,
    private val klok: () -> Long = { System.currentTimeMillis() },
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO,
) {
    // Door ignoreUnknownKeys blijven bestanden met extra velden leesbaar zonder de versie te
    // verhogen.
    private val json = Json {
        ignoreUnknownKeys = true
        encodeDefaults = true
    }

    /** Laatst geschreven handtekening per gesprek, zodat identieke schrijfacties worden overgeslagen. */
    private val laatsteHandtekeningen = mutableMapOf<String, String>()

    /** Leest een gesprekcache; een verlopen of ongeldig bestand wordt stil opgeruimd. */
    suspend fun lees(eigenLidId: Int, anderLidId: Int): DmCacheInhoud? = withContext(ioDispatcher) {
        val sleutel = sleutel(eigenLidId, anderLidId)
        val tekst = opslag.lees(sleutel) ?: return@withContext null
        val bestand = runCatching { json.decodeFromString(DmCacheBestand.serializer(), tekst) }.getOrNull()
        if (bestand == null || bestand.versie != DmCacheBeleid.FORMAAT_VERSIE) {
            opslag.verwijder(sleutel)
            return@withContext null
        }
        if (DmCacheBeleid.verlopen(bestand.opgeslagenOp, klok())) {
            opslag.verwijder(sleutel)
            return@withContext null
        }
        // Een leeg bestand geeft geen inhoud terug maar blijft staan.
        if (bestand.berichten.isEmpty()) return@withContext null
        DmCacheInhoud(bestand.berichten, bestand.sleutelsVanDeAnder)
    }

    /** Bewaart (vervangt) de momentopname van een gesprek; een identieke momentopname wordt overgeslagen. */
    suspend fun bewaar(
        eigenLidId: Int,
        anderLidId: Int,
        berichten: List<DmBerichtOut>,
        sleutelsVanDeAnder: List<DmSleutelOut>,
    ) {
        withContext(ioDispatcher) {
            val sleutel = sleutel(eigenLidId, anderLidId)
            val gebundeld = DmCacheBeleid.bewaarbaar(berichten)
            if (gebundeld.isEmpty()) {
                // Handtekening vergeten, zodat dezelfde inhoud later weer echt wordt geschreven
                // nadat het bestand is verwijderd.
                laatsteHandtekeningen.remove(sleutel)
                opslag.verwijder(sleutel)
                return@withContext
            }
            val handtekening = DmCacheBeleid.handtekening(gebundeld)
            // Handtekeningen staan alleen in het geheugen, dus na een herstart wordt de eerste
            // momentopname altijd geschreven. Een wijziging die alleen sleutelsVanDeAnder raakt,
            // verandert de handtekening niet en wordt overgeslagen.
            if (laatsteHandtekeningen[sleutel] == handtekening) return@withContext
            val nieuwTekst = runCatching {
                json.encodeToString(
                    DmCacheBestand.serializer(),
                    DmCacheBestand(
                        versie = DmCacheBeleid.FORMAAT_VERSIE,
                        opgeslagenOp = klok(),
                        berichten = gebundeld,
                        sleutelsVanDeAnder = sleutelsVanDeAnder,
                    ),
                )
            }.getOrNull() ?: return@withContext
            opslag.schrijf(sleutel, nieuwTekst)
            // Pas na het schrijven vastleggen: mislukt het coderen, dan blijft de oude
            // handtekening staan en probeert de volgende aanroep het opnieuw.
            laatsteHandtekeningen[sleutel] = handtekening
        }
    }

    /** Wist alle gesprekken. */
    suspend fun wisAlles() {
        withContext(ioDispatcher) {
            laatsteHandtekeningen.clear()
            opslag.verwijderAlles()
        }
    }

    // De sleutel bevat het eigen lid-id, zodat gesprekken van verschillende leden gescheiden
    // blijven; A-B en B-A zijn verschillende bestanden.
    private fun sleutel(eigenLidId: Int, anderLidId: Int): String = "lid-$eigenLidId-gesprek-$anderLidId"
}

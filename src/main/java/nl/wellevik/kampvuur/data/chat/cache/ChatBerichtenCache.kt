package nl.wellevik.kampvuur.data.chat.cache

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import nl.wellevik.kampvuur.data.opslag.LokaleTekstOpslag
import nl.wellevik.kampvuur.network.dto.ChatMessageDto

/**
 * Disk-backed cache van recente chatberichten per kanaal.
 *
 * Gaat over het verrijkte [ChatMessageDto] zodat de bubbel direct (inclusief reacties) kan
 * worden getekend bij openen. Bewaart alléén de meest recente berichten (zie [ChatCacheBeleid]).
 *
 * **Controleert live de verloopdatum** bij elke [lees] en wist een verlopen bestand zodra het
 * wordt aangeraakt.
 */
class ChatBerichtenCache(
    private val opslag: LokaleTekstOpslag,
    private val klok: () -> Long = { System.currentTimeMillis() },
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO,
) {
    private val json = Json {
        // Unknown keys are ignored so extra fields in a stored file do not make it unreadable and
        // get it deleted.
        ignoreUnknownKeys = true
        encodeDefaults = true
    }

    /** Laatst geschreven handtekening per kanaal — voorkomt identieke herschrijfacties. */
    private val laatsteHandtekeningen = mutableMapOf<Int, String>()

    /** Berichten voor [kanaalId] uit de cache, of een lege lijst als er niets bruikbaars is. */
    suspend fun lees(kanaalId: Int): List<ChatMessageDto> = withContext(ioDispatcher) {
        val rauw = opslag.lees(sleutel(kanaalId)) ?: return@withContext emptyList()
        // Any decode failure, including a malformed file, becomes null here instead of throwing
        // out of the read.
        when (val bestand = runCatching<ChatCacheBestand?> {
            json.decodeFromString(ChatCacheBestand.serializer(), rauw)
        }.getOrNull()) {
            null -> {
                opslag.verwijder(sleutel(kanaalId)) // onleesbaar bestand opruimen
                emptyList()
            }
            else -> when {
                bestand.versie != ChatCacheBeleid.FORMAAT_VERSIE -> {
                    // Onbekende formaatversie — weggooien in plaats van foutief leesbaar laten.
                    opslag.verwijder(sleutel(kanaalId))
                    emptyList()
                }
                // The boundary is strict: a file exactly 30 days old (2,592,000,000 ms) is still
                // shown; one millisecond later it is deleted.
                ChatCacheBeleid.verlopen(bestand.opgeslagenOp, klok()) -> {
                    // >30 dagen oud: opruimen en als "leeg" tonen, i.p.v. een uitgelopen
                    // geschiedenis te tonen.
                    opslag.verwijder(sleutel(kanaalId))
                    emptyList()
                }
                else -> bestand.berichten
            }
        }
    }

    /** Bewaart de recente berichten voor [kanaalId], of wist de entry als er niets is om te bewaren. */
    suspend fun bewaar(kanaalId: Int, berichten: List<ChatMessageDto>) = withContext(ioDispatcher) {
        // Sorting newest-first before trimming means the 50 kept messages are the latest ones
        // whatever order the caller passes; an empty or all-trimmed list drops the entry.
        val bewaarbaar = ChatCacheBeleid.bewaarbaar(berichten)
        if (bewaarbaar.isEmpty()) {
            laatsteHandtekeningen.remove(kanaalId)
            opslag.verwijder(sleutel(kanaalId))
            return@withContext
        }
        val handtekening = ChatCacheBeleid.handtekening(bewaarbaar)
        // The signature comparison lives only in memory, so after a restart the first save always
        // writes even if the file is unchanged.
        if (laatsteHandtekeningen[kanaalId] == handtekening) return@withContext // ongewijzigd → niet herschrijven
        val payload = runCatching {
            json.encodeToString(
                ChatCacheBestand.serializer(),
                ChatCacheBestand(ChatCacheBeleid.FORMAAT_VERSIE, klok(), bewaarbaar),
            )
        }.getOrNull() ?: return@withContext // serialisatie mislukt → bestaande cache laten staan
        opslag.schrijf(sleutel(kanaalId), payload)
        // The signature is recorded only after the write, so a failed encode leaves the next
        // identical batch free to try again.
        laatsteHandtekeningen[kanaalId] = handtekening
    }

    /** Verwijdert de gecachte berichten voor één kanaal. */
    suspend fun wis(kanaalId: Int): Unit = withContext(ioDispatcher) {
        // The signature is cleared together with the file, otherwise a later identical save would
        // be skipped and nothing would be written.
        laatsteHandtekeningen.remove(kanaalId)
        opslag.verwijder(sleutel(kanaalId))
    }

    /** Verwijdert alle chatcachebestanden. */
    suspend fun wisAlles(): Unit = withContext(ioDispatcher) {
        laatsteHandtekeningen.clear()
        opslag.verwijderAlles()
    }

    private fun sleutel(kanaalId: Int) = "kanaal-$kanaalId"
}

package nl.wellevik.kampvuur.ui.channels

import nl.wellevik.kampvuur.network.dto.ChatMessageDto

const val MESSAGES_PAGE_SIZE = 50

/** Voegt een binnengehaalde (oudere) pagina samen met de al opgebouwde lijst, zonder dubbele bericht-ids, nieuwste eerst. */
fun mergeMessagePage(existing: List<ChatMessageDto>, fetched: List<ChatMessageDto>): List<ChatMessageDto> {
    // On a duplicate id the freshly fetched copy wins over the one already held.
    val fetchedIds = fetched.map { it.id }.toSet()
    val existingWithoutDuplicates = existing.filter { it.id !in fetchedIds }
    return (fetched + existingWithoutDuplicates).sortedByDescending { it.createdAt }
}

/** Een volledige pagina == kans dat er nóg oudere berichten bestaan: pas dan is lazy-load nuttig. */
fun hasMoreOlderMessages(fetchedPageSize: Int): Boolean = fetchedPageSize >= MESSAGES_PAGE_SIZE

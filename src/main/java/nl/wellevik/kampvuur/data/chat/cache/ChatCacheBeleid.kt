package nl.wellevik.kampvuur.data.chat.cache

import nl.wellevik.kampvuur.network.dto.ChatMessageDto

/**
 * Zuivere beslissingen rond de lokale chatcache: het aantal berichten om te bewaren
 * en of een bewaard bestand nog vers genoeg is om te tonen.
 */
object ChatCacheBeleid {
    /** Schemaversie van het bewaarde formaat. Bij een onbekende versie wordt de cache weggegooid. */
    const val FORMAAT_VERSIE = 1

    /** Hoeveel berichten er per kanaal worden bewaard: alleen de meest recente. */
    const val MAX_BERICHTEN_PER_KANAAL = 50

    /** Bewaarde chat ouder dan dit wordt weggegooid (30 dagen) — geen uitgelopen geschiedenis. */
    const val MAX_LEEFTIJD_MS: Long = 30L * 24 * 60 * 60 * 1_000

    /**
     * Het deel van [berichten] dat bewaard blijft: op created_at *afnemend* (meest recent eerst)
     * gesorteerd en tot [MAX_BERICHTEN_PER_KANAAL] begrensd, dus de meest recente berichten
     * overleven, ongeacht de volgorde van de binnenkomende lijst.
     */
    fun bewaarbaar(berichten: List<ChatMessageDto>): List<ChatMessageDto> =
        berichten
            .sortedByDescending { it.createdAt }
            .take(MAX_BERICHTEN_PER_KANAAL)

    /**
     * Korte vingerafdruk van een batch die vangt wat een chatbubbel kan wijzigen: ids, bewerkingen,
     * aantal reacties en verwijderingen. Identieke batches geven een gelijke handtekening,
     * zodat de disk-cache niet herschreven wordt terwijl er niets nieuws is.
     */
    fun handtekening(berichten: List<ChatMessageDto>): String =
        berichten.joinToString(separator = ",") { bericht ->
            "${bericht.id}:${bericht.editedAt ?: ""}:${bericht.reactions.size}:${bericht.deleted}"
        }

    /**
     * Waar de 30-dagen-grens staat: nuMillis − opgeslagenOpMillis > MAX_LEEFTIJD_MS ⇒ verlopen.
     */
    fun verlopen(opgeslagenOpMillis: Long, nuMillis: Long): Boolean =
        nuMillis - opgeslagenOpMillis > MAX_LEEFTIJD_MS
}

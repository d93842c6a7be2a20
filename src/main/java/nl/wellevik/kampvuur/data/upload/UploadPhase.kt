package nl.wellevik.kampvuur.data.upload

/**
 * De fases van een upload, zoals de gebruiker ze ervaart.
 */
enum class UploadPhase {
    /** Sessie/handshake bezig. */
    VOORBEREIDEN,

    /** Bytes gaan over de lijn; [UploadProgress.fraction] meet het aandeel ervan. */
    UPLOADEN,

    /** Alles is aangekomen; de upload wordt afgerond. */
    AFRONDEN,
}

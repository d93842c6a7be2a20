package nl.wellevik.kampvuur.data.upload

/** Wat te doen na een relevante status tijdens het stuk-verkeer/afronden van een uploadsessie. */
sealed interface ChunkRecovery {
    /** De server verwacht op dit byte: hervat exact daar (409 + `Upload-Offset`). */
    data class ResumeAt(val offset: Long?) : ChunkRecovery

    /** De sessie is weg (410): opnieuw uploaden vanaf nul. */
    data object Restart : ChunkRecovery

    /** Opslag vol (507): tijdelijk wachten en dan opnieuw. */
    data object Wait : ChunkRecovery

    /** Geen herstel mogelijk: geef op en toon de fout. */
    data object Fail : ChunkRecovery
}

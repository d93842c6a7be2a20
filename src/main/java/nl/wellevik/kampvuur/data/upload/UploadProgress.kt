package nl.wellevik.kampvuur.data.upload

/**
 * Voortgang van een lopende upload.
 */
data class UploadProgress(
    val phase: UploadPhase,
    /**
     * Aandeel van de grootte, 0.0..1.0 — of `null` als dat niet te bepalen is.
     */
    val fraction: Float?,
)

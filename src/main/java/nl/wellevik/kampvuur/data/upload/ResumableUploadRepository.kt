package nl.wellevik.kampvuur.data.upload

import nl.wellevik.kampvuur.network.ApiConfig
import nl.wellevik.kampvuur.network.dto.ErrorDto
import okhttp3.ResponseBody
import retrofit2.HttpException

// Minimale fractiestap (~0,2%) tussen twee doorgelaten meldingen binnen dezelfde fase.
private const val PROGRESS_EPSILON = 0.002f

// Header met de byte-offset waarop de server verder verwacht.
private const val UPLOAD_OFFSET_HEADER = "Upload-Offset"

/**
 * Doorlaat-[onProgress] die overbodige meldingen wegfiltert. Een melding gaat door bij een
 * fasewissel, een onbepaalde fractie (`null`), een fractie van 1,0 of hoger, of als de fractie
 * minstens [PROGRESS_EPSILON] is opgeschoven sinds de vorige doorgelaten melding.
 */
internal fun throttled(onProgress: (UploadProgress) -> Unit): (UploadProgress) -> Unit {
    // Null as the start phase makes the very first report always pass, because its phase differs.
    var lastPhase: UploadPhase? = null
    // Starting at -1 means a first fraction of 0.0 is already a full step ahead of the previous
    // value.
    var lastFraction = -1f
    return { progress ->
        val fraction = progress.fraction
        if (progress.phase != lastPhase || fraction == null || fraction >= 1f || fraction - lastFraction >= PROGRESS_EPSILON) {
            lastPhase = progress.phase
            // An indeterminate report resets the baseline to -1, so the next real fraction always
            // passes.
            lastFraction = fraction ?: -1f
            onProgress(progress)
        }
    }
}

/** Foutmelding (`detail`) uit een error-body; null als die ontbreekt of niet te ontleden is. */
private fun ResponseBody?.detail(): String? =
    this?.string()?.runCatching { ApiConfig.json.decodeFromString(ErrorDto.serializer(), this).detail }
        ?.getOrNull()

/**
 * Falls back to null when there is no response or no error body, through the ResponseBody
 * extension above.
 */
private fun HttpException.detail(): String? = response()?.errorBody().detail()

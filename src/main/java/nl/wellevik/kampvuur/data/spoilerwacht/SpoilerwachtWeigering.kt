package nl.wellevik.kampvuur.data.spoilerwacht

import nl.wellevik.kampvuur.data.util.ApiResult

/**
 * De API weigert het opvragen van een nummer dat nog niet voorbij is met
 * HTTP 409 en foutsleutel "spoilerwacht".
 */
const val SPOILERWACHT_FOUT = "spoilerwacht"

/**
 * Of [ApiResult.Failure] een spoilerwacht-weigering is.
 */
fun isSpoilerwachtWeigering(failure: ApiResult.Failure): Boolean =
    failure.statusCode == 409 && failure.foutSleutel == SPOILERWACHT_FOUT

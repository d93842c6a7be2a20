/*
 * Sealed result type: a `when` over it is exhaustive with its three cases, so callers need no else
 * branch.
 */
package nl.wellevik.kampvuur.data.wensen

import nl.wellevik.kampvuur.network.dto.WensDetailOut
import nl.wellevik.kampvuur.network.dto.WensWipVolFoutDto

sealed interface WensStatusResult {
    data class Success(val wens: WensDetailOut) : WensStatusResult
    data class WipVol(val fout: WensWipVolFoutDto) : WensStatusResult
    data class Failure(val detail: String?, val statusCode: Int?) : WensStatusResult
}

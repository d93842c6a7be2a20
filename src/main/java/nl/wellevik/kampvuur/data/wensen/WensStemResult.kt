/*
 * Sealed three-case result; Failure's detail and statusCode are both nullable, so callers must
 * handle either being absent.
 */
package nl.wellevik.kampvuur.data.wensen

import nl.wellevik.kampvuur.network.dto.WensDetailOut
import nl.wellevik.kampvuur.network.dto.WensStemFoutDto

sealed interface WensStemResult {
    data class Success(val wens: WensDetailOut) : WensStemResult
    data class TegoedOp(val fout: WensStemFoutDto) : WensStemResult
    data class Failure(val detail: String?, val statusCode: Int?) : WensStemResult
}

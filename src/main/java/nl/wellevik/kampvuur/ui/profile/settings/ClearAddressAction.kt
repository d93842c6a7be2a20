/*
 * Asks the members repository to clear the member's address and applies the outcome to the
 * settings screen's state holders. On success, the details the server returns are passed to
 * applyDetails together with every address and birthdate field, so the form follows the stored
 * record. On failure, only the error message is set and the typed fields keep their values.
 */
package nl.wellevik.kampvuur.ui.profile.settings

import androidx.compose.runtime.MutableState
import nl.wellevik.kampvuur.data.members.MembersRepository
import nl.wellevik.kampvuur.data.util.ApiResult
import nl.wellevik.kampvuur.network.dto.MemberDetailsOut

internal class ClearAddressAction(
    private val membersRepository: MembersRepository,
    private val addressSavingState: MutableState<Boolean>,
    private val detailsState: MutableState<MemberDetailsOut?>,
    private val streetState: MutableState<String>,
    private val postalCodeState: MutableState<String>,
    private val cityState: MutableState<String>,
    private val countryState: MutableState<String>,
    private val noteState: MutableState<String>,
    private val dayState: MutableState<Int?>,
    private val monthState: MutableState<Int?>,
    private val shareAgeState: MutableState<Boolean>,
    private val yearState: MutableState<String>,
    private val addressErrorState: MutableState<String?>,
) {
    suspend fun run() {
        when (val result = membersRepository.clearAddress()) {
            is ApiResult.Success -> {
                // The saving flag is reset in both branches, so it ends false however the request
                // finishes.
                addressSavingState.value = false
                applyDetails(
                    detailsState,
                    streetState,
                    postalCodeState,
                    cityState,
                    countryState,
                    noteState,
                    dayState,
                    monthState,
                    shareAgeState,
                    yearState,
                    result.value,
                )
            }
            is ApiResult.Failure -> {
                addressSavingState.value = false
                // A detail message from the server takes precedence; the fixed Dutch text is shown
                // only when the failure carries no detail.
                addressErrorState.value = result.detail ?: "Kon adres niet wissen"
            }
        }
    }
}

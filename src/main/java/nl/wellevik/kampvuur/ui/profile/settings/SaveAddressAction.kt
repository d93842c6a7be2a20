/*
 * Sends the address form to the members repository and applies the result to the same state
 * holders the form reads. The five text fields are turned into an AddressIn and the update call is
 * awaited. Then either the returned member details are spread back over the address and birthdate
 * fields through applyDetails, or an error message is set.
 */
package nl.wellevik.kampvuur.ui.profile.settings

import androidx.compose.runtime.MutableState
import nl.wellevik.kampvuur.data.members.MembersRepository
import nl.wellevik.kampvuur.data.util.ApiResult
import nl.wellevik.kampvuur.network.dto.AddressIn
import nl.wellevik.kampvuur.network.dto.MemberDetailsOut

internal class SaveAddressAction(
    private val membersRepository: MembersRepository,
    private val streetState: MutableState<String>,
    private val postalCodeState: MutableState<String>,
    private val cityState: MutableState<String>,
    private val countryState: MutableState<String>,
    private val noteState: MutableState<String>,
    private val addressSavingState: MutableState<Boolean>,
    private val detailsState: MutableState<MemberDetailsOut?>,
    private val dayState: MutableState<Int?>,
    private val monthState: MutableState<Int?>,
    private val shareAgeState: MutableState<Boolean>,
    private val yearState: MutableState<String>,
    private val addressErrorState: MutableState<String?>,
) {
    suspend fun run() {
        // Each field is trimmed and a blank result becomes null, so "  Utrecht " is sent as
        // "Utrecht", while an empty or spaces-only field is sent as null rather than an empty
        // string.
        val in_ = AddressIn(
            street = streetState.value.trim().ifBlank { null },
            postalCode = postalCodeState.value.trim().ifBlank { null },
            city = cityState.value.trim().ifBlank { null },
            country = countryState.value.trim().ifBlank { null },
            note = noteState.value.trim().ifBlank { null },
        )
        when (val result = membersRepository.updateAddress(in_)) {
            is ApiResult.Success -> {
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
                // Both branches reset the saving flag; the failure's detail wins over the fixed
                // fallback text.
                addressErrorState.value = result.detail ?: "Kon adres niet opslaan"
            }
        }
    }
}

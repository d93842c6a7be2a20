/*
 * Clears the stored birthdate through the repository and maps the outcome onto the form state:
 * both outcomes end the saving flag, success refills the fields from the returned details, and
 * failure sets an error text.
 */
package nl.wellevik.kampvuur.ui.profile.settings

import androidx.compose.runtime.MutableState
import nl.wellevik.kampvuur.data.members.MembersRepository
import nl.wellevik.kampvuur.data.util.ApiResult
import nl.wellevik.kampvuur.network.dto.MemberDetailsOut

/**
 * Wis de geboortedatum. Bij succes worden de details opnieuw toegepast via
 * [applyDetails], anders wordt [setBirthdateError] gezet.
 */
internal suspend fun clearBirthdate(
    repository: MembersRepository,
    birthdateSaving: MutableState<Boolean>,
    details: MutableState<MemberDetailsOut?>,
    street: MutableState<String>,
    postalCode: MutableState<String>,
    city: MutableState<String>,
    country: MutableState<String>,
    note: MutableState<String>,
    day: MutableState<Int?>,
    month: MutableState<Int?>,
    shareAge: MutableState<Boolean>,
    year: MutableState<String>,
    birthdateError: MutableState<String?>,
) {
    // State is written only after the suspending call returns, so the fields keep their current
    // values while the request runs.
    when (val result = repository.clearBirthdate()) {
        is ApiResult.Success -> {
            // The saving flag is reset before anything else on both branches, so the busy state
            // ends whether the call succeeds or fails.
            setBirthdateSaving(birthdateSaving, false)
            applyDetails(details, street, postalCode, city, country, note, day, month, shareAge, year, result.value)
        }
        is ApiResult.Failure -> {
            setBirthdateSaving(birthdateSaving, false)
            // A null detail falls back to a fixed message, so the error state always gets a text
            // on failure.
            setBirthdateError(birthdateError, result.detail ?: "Kon geboortedatum niet wissen")
        }
    }
}

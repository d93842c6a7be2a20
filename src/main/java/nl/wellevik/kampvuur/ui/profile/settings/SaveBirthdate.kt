package nl.wellevik.kampvuur.ui.profile.settings

import androidx.compose.runtime.MutableState
import nl.wellevik.kampvuur.data.members.MembersRepository
import nl.wellevik.kampvuur.data.util.ApiResult
import nl.wellevik.kampvuur.network.dto.MemberDetailsOut

/**
 * Sla de gekozen dag en maand op, met het jaar alleen als de leeftijd
 * gedeeld wordt. Bij succes worden de details opnieuw toegepast via
 * [applyDetails], anders wordt [setBirthdateError] gezet met de `detail`
 * van de fout.
 */
internal suspend fun saveBirthdate(
    repository: MembersRepository,
    pickedDay: Int,
    pickedMonth: Int,
    shareAge: MutableState<Boolean>,
    year: MutableState<String>,
    birthdateSaving: MutableState<Boolean>,
    details: MutableState<MemberDetailsOut?>,
    street: MutableState<String>,
    postalCode: MutableState<String>,
    city: MutableState<String>,
    country: MutableState<String>,
    note: MutableState<String>,
    day: MutableState<Int?>,
    month: MutableState<Int?>,
    birthdateError: MutableState<String?>,
) {
    // The year is sent only when age sharing is on; a year that is blank or not a number also
    // becomes null, so just day and month are stored.
    when (
        val result =
            repository.updateBirthdate(
                day = pickedDay,
                month = pickedMonth,
                year = if (readShareAge(shareAge)) readYear(year).toIntOrNull() else null,
            )
    ) {
        is ApiResult.Success -> {
            // The saving flag is cleared before the details are applied, so the fields update
            // after the spinner stops.
            setBirthdateSaving(birthdateSaving, false)
            applyDetails(details, street, postalCode, city, country, note, day, month, shareAge, year, result.value)
        }
        is ApiResult.Failure -> {
            // On failure the flag is cleared too, otherwise the form would stay in its saving
            // state.
            setBirthdateSaving(birthdateSaving, false)
            setBirthdateError(birthdateError, result.detail ?: "Kon geboortedatum niet opslaan")
        }
    }
}

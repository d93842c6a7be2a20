package nl.wellevik.kampvuur.ui.profile.settings

import androidx.compose.runtime.MutableState
import nl.wellevik.kampvuur.network.dto.MemberDetailsOut

/**
 * Zet de velden van Persoonlijke gegevens op wat de server teruggaf: adresvelden (leeg voor een
 * ontbrekende waarde), dag en maand, en het jaar; "leeftijd delen" staat aan zodra er een jaar is.
 */
internal fun applyDetails(
    details: MutableState<MemberDetailsOut?>,
    street: MutableState<String>,
    postalCode: MutableState<String>,
    city: MutableState<String>,
    country: MutableState<String>,
    note: MutableState<String>,
    day: MutableState<Int?>,
    month: MutableState<Int?>,
    shareAge: MutableState<Boolean>,
    year: MutableState<in String>,
    out: MemberDetailsOut,
) {
    details.value = out
    street.value = out.address?.street.orEmpty()
    postalCode.value = out.address?.postalCode.orEmpty()
    city.value = out.address?.city.orEmpty()
    country.value = out.address?.country.orEmpty()
    note.value = out.address?.note.orEmpty()
    day.value = out.birthdate?.day
    month.value = out.birthdate?.month
    shareAge.value = out.birthdate?.year != null
    year.value = out.birthdate?.year?.toString().orEmpty()
}

internal fun readShareAge(state: MutableState<Boolean>): Boolean = state.value

internal fun readYear(state: MutableState<String>): String = state.value

internal fun setBirthdateSaving(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

internal fun setBirthdateError(state: MutableState<String?>, value: String?) {
    state.value = value
}

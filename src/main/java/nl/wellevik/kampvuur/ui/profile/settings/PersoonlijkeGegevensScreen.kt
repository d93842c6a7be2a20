package nl.wellevik.kampvuur.ui.profile.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import nl.wellevik.kampvuur.data.members.MembersRepository
import nl.wellevik.kampvuur.data.util.ApiResult
import nl.wellevik.kampvuur.network.dto.MemberDetailsOut
import nl.wellevik.kampvuur.ui.common.InlineNotice
import nl.wellevik.kampvuur.ui.common.SubScreenScaffold

/**
 * Persoonlijke gegevens: verjaardag (dag en maand, met jaar alleen als je je leeftijd deelt) en
 * adres (lege velden worden weggelaten); elk apart op te slaan of te wissen.
 */
@Composable
internal fun PersoonlijkeGegevensScreen(membersRepository: MembersRepository, onBack: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val details = remember { mutableStateOf<MemberDetailsOut?>(null) }
    val street = remember { mutableStateOf("") }
    val postalCode = remember { mutableStateOf("") }
    val city = remember { mutableStateOf("") }
    val country = remember { mutableStateOf("") }
    val note = remember { mutableStateOf("") }
    val day = remember { mutableStateOf<Int?>(null) }
    val month = remember { mutableStateOf<Int?>(null) }
    val shareAge = remember { mutableStateOf(false) }
    val year = remember { mutableStateOf("") }
    val addressSaving = remember { mutableStateOf(false) }
    val addressError = remember { mutableStateOf<String?>(null) }
    val birthdateSaving = remember { mutableStateOf(false) }
    val birthdateError = remember { mutableStateOf<String?>(null) }

    LaunchedEffect(Unit) {
        when (val r = membersRepository.getMyDetails()) {
            is ApiResult.Success ->
                applyDetails(details, street, postalCode, city, country, note, day, month, shareAge, year, r.value)
            is ApiResult.Failure -> addressError.value = r.detail ?: "Kon je gegevens niet laden"
        }
    }

    SubScreenScaffold("Persoonlijke gegevens", onBack) {
        if (details.value == null && addressError.value == null) {
            CircularProgressIndicator(Modifier.padding(16.dp))
            return@SubScreenScaffold
        }
        Column(Modifier.verticalScroll(rememberScrollState()).padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            SettingsGroup("Verjaardag") {
                with(BirthdateSettingsContent(context, day, month, birthdateError, shareAge)) { Content() }
            }
            if (shareAge.value) Veld("Geboortejaar", year)
            InlineNotice(birthdateError.value, { birthdateError.value = null })
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                val d = day.value
                val m = month.value
                Button(
                    onClick = {
                        birthdateSaving.value = true
                        scope.launch {
                            saveBirthdate(
                                membersRepository, d!!, m!!, shareAge, year, birthdateSaving, details,
                                street, postalCode, city, country, note, day, month, birthdateError,
                            )
                        }
                    },
                    enabled = d != null && m != null && !birthdateSaving.value,
                ) { Text("Opslaan") }
                TextButton(
                    onClick = {
                        birthdateSaving.value = true
                        scope.launch {
                            clearBirthdate(
                                membersRepository, birthdateSaving, details, street, postalCode, city,
                                country, note, day, month, shareAge, year, birthdateError,
                            )
                        }
                    },
                    enabled = details.value?.birthdate != null && !birthdateSaving.value,
                ) { Text("Wissen") }
            }

            Text("Adres", style = MaterialTheme.typography.titleSmall)
            Veld("Straat en huisnummer", street)
            Veld("Postcode", postalCode)
            Veld("Plaats", city)
            Veld("Land", country)
            Veld("Notitie (bijv. bel werkt niet)", note)
            InlineNotice(addressError.value, { addressError.value = null })
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                Button(
                    onClick = {
                        addressSaving.value = true
                        scope.launch {
                            SaveAddressAction(
                                membersRepository, street, postalCode, city, country, note, addressSaving,
                                details, day, month, shareAge, year, addressError,
                            ).run()
                        }
                    },
                    enabled = !addressSaving.value,
                ) { Text("Opslaan") }
                TextButton(
                    onClick = {
                        addressSaving.value = true
                        scope.launch {
                            ClearAddressAction(
                                membersRepository, addressSaving, details, street, postalCode, city, country,
                                note, day, month, shareAge, year, addressError,
                            ).run()
                        }
                    },
                    enabled = details.value?.address != null && !addressSaving.value,
                ) { Text("Wissen") }
            }
        }
    }
}

@Composable
private fun Veld(label: String, state: MutableState<String>) {
    OutlinedTextField(
        value = state.value,
        onValueChange = { state.value = it },
        label = { Text(label) },
        singleLine = true,
        modifier = Modifier.fillMaxWidth(),
    )
}

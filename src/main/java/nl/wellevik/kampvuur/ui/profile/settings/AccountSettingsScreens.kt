/*
 * Holds account settings subpages. profielMelding collects ProfileViewModel events into a local
 * message paired with a clear function. The name-and-photo and chat-color pages use that pair for
 * InlineNotice and send every change to the view model. PasswordScreen instead calls
 * SessionRepository.setPassword in its own coroutine and turns the result into its message. It
 * keeps the three fields, a busy flag and that message in local state.
 */
package nl.wellevik.kampvuur.ui.profile.settings

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import nl.wellevik.kampvuur.data.session.SessionRepository
import nl.wellevik.kampvuur.data.session.meetsPasswordLengthRequirement
import nl.wellevik.kampvuur.data.session.passwordsMatch
import nl.wellevik.kampvuur.data.util.ApiResult
import nl.wellevik.kampvuur.network.dto.SessionDto
import nl.wellevik.kampvuur.ui.chat.NAME_COLOR_SWATCHES
import nl.wellevik.kampvuur.ui.chat.resolveNameColorIndex
import nl.wellevik.kampvuur.ui.chat.rememberNameColor
import nl.wellevik.kampvuur.ui.common.InlineNotice
import nl.wellevik.kampvuur.ui.common.MemberAvatar
import nl.wellevik.kampvuur.ui.common.SubScreenScaffold
import nl.wellevik.kampvuur.ui.profile.ProfileEvent
import nl.wellevik.kampvuur.ui.profile.ProfileViewModel

/** Meldingen van het profiel-ViewModel terwijl een instellingenpagina open is. */
@Composable
internal fun profielMelding(profileViewModel: ProfileViewModel): Pair<String?, () -> Unit> {
    // The message is remembered per screen; null means the notice shows nothing.
    var melding by remember { mutableStateOf<String?>(null) }
    // The collection is keyed on the view model instance, so it restarts if another instance is
    // passed and stops when the screen leaves composition.
    LaunchedEffect(profileViewModel) {
        // Each event overwrites the previous message. Errors and info are shown the same way.
        profileViewModel.events.collect { e ->
            melding = when (e) {
                is ProfileEvent.Error -> e.message
                is ProfileEvent.Info -> e.message
            }
        }
    }
    // The clear lambda sets the remembered message back to null, which hides the notice.
    return melding to { melding = null }
}

/** Naam en foto: weergavenaam wijzigen en een nieuwe avatar uploaden (met voortgang). */
@Composable
internal fun NameAndPhotoScreen(profileViewModel: ProfileViewModel, member: SessionDto, onBack: () -> Unit) {
    val state by profileViewModel.uiState.collectAsState()
    val (melding, wis) = profielMelding(profileViewModel)
    // The draft name is reset whenever member.name changes, for example after a successful save,
    // replacing anything typed since.
    var naam by remember(member.name) { mutableStateOf(member.name) }
    // GetContent returns null when the user backs out of the picker; only a chosen uri reaches
    // onAvatarPicked.
    val kiezer = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        uri?.let(profileViewModel::onAvatarPicked)
    }
    SubScreenScaffold("Naam en foto", onBack) {
        Column(Modifier.verticalScroll(rememberScrollState()).padding(16.dp), horizontalAlignment = Alignment.CenterHorizontally) {
            InlineNotice(melding, wis)
            // The avatar URL comes from the view model state, while the name used for the avatar
            // comes from member.
            MemberAvatar(state.data?.avatarUrl, member.name, 96.dp)
            // The progress bar exists only while avatarUploadProgress is non-null.
            state.avatarUploadProgress?.let {
                LinearProgressIndicator(progress = { it }, modifier = Modifier.fillMaxWidth().padding(top = 8.dp))
            }
            OutlinedButton(
                onClick = { kiezer.launch("image/*") },
                enabled = !state.isUploadingAvatar,
                modifier = Modifier.padding(top = 8.dp),
            ) { Text("Andere foto kiezen") }
            OutlinedTextField(
                value = naam,
                onValueChange = { naam = it },
                label = { Text("Naam") },
                singleLine = true,
                modifier = Modifier.fillMaxWidth().padding(top = 16.dp),
            )
            // The button is enabled only for a non-blank name whose trimmed form differs from the
            // current name: " Anna " is disabled when the name is already "Anna". The untrimmed
            // draft is what gets sent.
            Button(
                onClick = { profileViewModel.onChangeDisplayName(naam) },
                enabled = naam.isNotBlank() && naam.trim() != member.name,
                modifier = Modifier.fillMaxWidth().padding(top = 8.dp),
            ) { Text("Naam opslaan") }
        }
    }
}

/** Kleur in de chat: een van de zestien naamkleuren kiezen. */
@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun ChatColorScreen(profileViewModel: ProfileViewModel, member: SessionDto, onBack: () -> Unit) {
    val (melding, wis) = profielMelding(profileViewModel)
    // The starting index comes from resolveNameColorIndex with the stored color and member id, and
    // it is recomputed whenever member.nameColor changes.
    var gekozen by remember(member.nameColor) { mutableStateOf(resolveNameColorIndex(member.nameColor, member.id)) }
    SubScreenScaffold("Kleur in de chat", onBack) {
        Column(Modifier.padding(16.dp)) {
            InlineNotice(melding, wis)
            // Previews the member's name in the chosen color.
            Text(member.name, color = rememberNameColor(gekozen), style = MaterialTheme.typography.titleLarge)
            FlowRow(
                modifier = Modifier.padding(top = 16.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                // Each swatch is a 44dp circle in its own color. Only the chosen one gets a 3dp
                // outline; the others get a zero-width border.
                NAME_COLOR_SWATCHES.forEach { swatch ->
                    Box(
                        Modifier
                            .size(44.dp)
                            .background(rememberNameColor(swatch.index), CircleShape)
                            .border(
                                width = if (swatch.index == gekozen) 3.dp else 0.dp,
                                color = MaterialTheme.colorScheme.onSurface,
                                shape = CircleShape,
                            )
                            .clickable {
                                // The local choice is set before the view model call, so the
                                // preview and outline move at once without waiting for a reply.
                                gekozen = swatch.index
                                profileViewModel.onChangeNameColor(swatch.index)
                            },
                    )
                }
            }
        }
    }
}

/** Wachtwoord wijzigen: huidig, nieuw en herhaling; de server controleert het huidige. */
@Composable
internal fun PasswordScreen(repository: SessionRepository, onBack: () -> Unit) {
    // The three fields keep their text until a successful change clears them; a failure leaves
    // them filled for another try.
    var huidig by remember { mutableStateOf("") }
    var nieuw by remember { mutableStateOf("") }
    var herhaling by remember { mutableStateOf("") }
    var bezig by remember { mutableStateOf(false) }
    var melding by remember { mutableStateOf<String?>(null) }
    val scope = rememberCoroutineScope()
    // One KeyboardOptions instance is shared by all three fields.
    val wachtwoord = KeyboardOptions(keyboardType = KeyboardType.Password)
    SubScreenScaffold("Wachtwoord", onBack) {
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            InlineNotice(melding, { melding = null })
            // Each Triple holds a label, the current value and a setter, so one loop builds all
            // three fields with identical settings.
            listOf(
                Triple("Huidig wachtwoord", huidig) { v: String -> huidig = v },
                Triple("Nieuw wachtwoord", nieuw) { v: String -> nieuw = v },
                Triple("Herhaal nieuw wachtwoord", herhaling) { v: String -> herhaling = v },
            ).forEach { (label, waarde, zet) ->
                OutlinedTextField(
                    value = waarde,
                    onValueChange = zet,
                    label = { Text(label) },
                    singleLine = true,
                    visualTransformation = PasswordVisualTransformation(),
                    keyboardOptions = wachtwoord,
                    modifier = Modifier.fillMaxWidth(),
                )
            }
            // The hints appear only once the field in question has text, so empty fields show no
            // errors.
            if (nieuw.isNotEmpty() && !meetsPasswordLengthRequirement(nieuw)) Text("Te kort", color = MaterialTheme.colorScheme.error)
            if (herhaling.isNotEmpty() && !passwordsMatch(nieuw, herhaling)) Text("Komt niet overeen", color = MaterialTheme.colorScheme.error)
            // The button needs a current password, a new one that passes the length check and a
            // matching repeat, and no request in flight. bezig is set before launching, so a
            // second tap is disabled immediately.
            Button(
                onClick = {
                    bezig = true
                    scope.launch {
                        // The third argument to setPassword is null. Success shows a confirmation
                        // and empties all three fields. Failure shows the server's detail, or a
                        // fixed text when there is none.
                        melding = when (val r = repository.setPassword(huidig, nieuw, null)) {
                            is ApiResult.Success -> "Wachtwoord gewijzigd".also { huidig = ""; nieuw = ""; herhaling = "" }
                            is ApiResult.Failure -> r.detail ?: "Kon wachtwoord niet wijzigen"
                        }
                        // The busy flag is cleared after either outcome, which re-enables the
                        // button.
                        bezig = false
                    }
                },
                enabled = !bezig && huidig.isNotEmpty() && meetsPasswordLengthRequirement(nieuw) && passwordsMatch(nieuw, herhaling),
                modifier = Modifier.fillMaxWidth(),
            ) { Text("Opslaan") }
        }
    }
}

/*
 * Builds the login screen in Compose. LoginScreen collects the view model's uiState and hands it,
 * with shared field colours and the password-visibility state, to LoginContent, which draws the
 * form. Field edits, the login button and the keyboard's Done action all go to handler objects
 * built around the same view model, so the composables here only render state and forward input.
 * Below the form, ServerPicker shows the chosen backend and opens ServerPickerDialog. The dialog's
 * choice is written with ServerConfig.setOverride and then read back from
 * ServerConfig.overrideBaseUrl.
 */
package nl.wellevik.kampvuur.ui.login

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.TextFieldColors
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.autofill.AutofillType
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.consumeWindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Dns
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringArrayResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import nl.wellevik.kampvuur.R
import nl.wellevik.kampvuur.network.ServerConfig

// A null url means no override: the built-in default backend is used.
private val serverPresets = listOf(
    ServerPreset("Productie", null),
    ServerPreset("Test", "https://test.backend.example/"),
)

/**
 * Recomposes whenever the uiState flow emits. The Scaffold padding plus imePadding keep the form
 * clear of the system bars and the soft keyboard.
 */
@Composable
fun LoginScreen(viewModel: LoginViewModel) {
    val uiState by viewModel.uiState.collectAsState()

    // Plain remember, so the password is hidden again after a configuration change or when the
    // screen leaves composition.
    val isPasswordVisible = remember { mutableStateOf(false) }
    val taglines = stringArrayResource(R.array.login_taglines)
    // rememberSaveable keeps one randomly chosen tagline across recompositions and configuration
    // changes, while the array itself is read from resources each time. random() throws if the
    // array is empty.
    val tagline = rememberSaveable { taglines.random() }

    // Built once here and passed to both text fields, so they share surface-coloured containers
    // and a primary border on focus.
    val textFieldColors = OutlinedTextFieldDefaults.colors(
            focusedContainerColor = MaterialTheme.colorScheme.surface,
            unfocusedContainerColor = MaterialTheme.colorScheme.surface,
            disabledContainerColor = MaterialTheme.colorScheme.surface,
            focusedBorderColor = MaterialTheme.colorScheme.primary,
            unfocusedBorderColor = MaterialTheme.colorScheme.outline,
    )

    // consumeWindowInsets marks the Scaffold padding as used. imePadding then adds only the part
    // of the keyboard height that this padding does not already cover.
    Scaffold(
            containerColor = MaterialTheme.colorScheme.background,
    ) { padding ->
        BoxWithConstraints(
                modifier =
                        Modifier.fillMaxSize()
                                .padding(padding)
                                .consumeWindowInsets(padding)
                                .imePadding(),
        ) {
            LoginContent(
                    tagline = tagline,
                    viewModel = viewModel,
                    textFieldColors = textFieldColors,
                    uiState = uiState,
                    isPasswordVisible = isPasswordVisible,
            )
        }
    }
}

/**
 * Het inlogformulier: logo, titel en tagline, gebruikersnaam en wachtwoord (met zichtbaar-knop en
 * autofill), de meldingen, de inlogknop en de serverkeuze. Versturen kan met de knop of met
 * "klaar" op het toetsenbord; de ViewModel beslist of er echt iets verstuurd wordt.
 */
@OptIn(ExperimentalComposeUiApi::class)
@Composable
private fun LoginContent(
    tagline: String,
    viewModel: LoginViewModel,
    textFieldColors: TextFieldColors,
    uiState: LoginUiState,
    isPasswordVisible: MutableState<Boolean>,
) {
    // Handlers are kept per view model, so the fields get the same instances on every
    // recomposition. onUsername and onPassword serve both as onValueChange and as the autofill
    // callback.
    val onUsername = remember(viewModel) { UsernameFieldChangeHandler(viewModel) }
    val onPassword = remember(viewModel) { PasswordFieldChangeHandler(viewModel) }
    val onLogin = remember(viewModel) { LoginButtonClickHandler(viewModel) }
    // buttonContent is remembered once, so it reads state through this updated reference. A
    // captured uiState would stay stuck at the value from the first composition.
    val uiStateRef = rememberUpdatedState(uiState)
    val buttonContent = remember { LoginButtonContent(uiStateRef) }
    val toggle = remember(isPasswordVisible) { PasswordVisibilityToggle(isPasswordVisible) }

    // The outer column fills the space and scrolls, so the form stays reachable on short screens
    // or with the keyboard open. The inner column caps the form at 320 dp wide.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(24.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Column(
            modifier = Modifier.widthIn(max = 320.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Image(
                painter = painterResource(R.drawable.mascot_logo),
                contentDescription = null,
                modifier = Modifier.size(96.dp),
            )
            Spacer(Modifier.size(12.dp))
            Text(
                text = stringResource(R.string.login_title),
                style = MaterialTheme.typography.titleLarge,
                textAlign = TextAlign.Center,
            )
            Text(
                text = tagline,
                modifier = Modifier.padding(top = 4.dp),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                fontSize = 13.sp,
                textAlign = TextAlign.Center,
            )
            Spacer(Modifier.size(24.dp))
            // Both fields are disabled while uiState.isLoading, so their values cannot be edited
            // during a login attempt.
            OutlinedTextField(
                value = uiState.username,
                onValueChange = onUsername,
                modifier = Modifier.fillMaxWidth().kampvuurAutofill(AutofillType.Username, onUsername),
                enabled = !uiState.isLoading,
                label = { Text(stringResource(R.string.login_username_label)) },
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Next),
                singleLine = true,
                shape = RoundedCornerShape(12.dp),
                colors = textFieldColors,
            )
            Spacer(Modifier.size(10.dp))
            // The trailing icon is the toggle built around isPasswordVisible, and this field reads
            // the same state to choose between plain and masked text. Done on the keyboard calls
            // the same handler as the button.
            OutlinedTextField(
                value = uiState.password,
                onValueChange = onPassword,
                modifier = Modifier.fillMaxWidth().kampvuurAutofill(AutofillType.Password, onPassword),
                enabled = !uiState.isLoading,
                label = { Text(stringResource(R.string.login_password_label)) },
                visualTransformation =
                    if (isPasswordVisible.value) VisualTransformation.None else PasswordVisualTransformation(),
                trailingIcon = { toggle() },
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password, imeAction = ImeAction.Done),
                keyboardActions = KeyboardActions(onDone = { onLogin() }),
                singleLine = true,
                shape = RoundedCornerShape(12.dp),
                colors = textFieldColors,
            )
            // Wrong credentials and a refused account come as text; a failed connection and
            // being offline have their own fixed texts.
            val melding = uiState.errorMessage
                ?: stringResource(R.string.login_connection_error).takeIf { uiState.hasError }
                ?: stringResource(R.string.login_offline_hint).takeIf { !uiState.isOnline }
            // Priority runs top to bottom. With errorMessage null, hasError true and isOnline
            // false, only the connection-error text shows, not the offline hint. With errorMessage
            // null, hasError false and isOnline true, no message is drawn.
            if (melding != null) {
                Text(
                    text = melding,
                    modifier = Modifier.padding(top = 10.dp),
                    color = MaterialTheme.colorScheme.error,
                    fontSize = 12.sp,
                    textAlign = TextAlign.Center,
                )
            }
            Spacer(Modifier.size(16.dp))
            // Enabled only when not loading, the same condition that locks the fields.
            Button(
                onClick = onLogin,
                modifier = Modifier.fillMaxWidth().height(52.dp),
                enabled = !uiState.isLoading,
                shape = RoundedCornerShape(12.dp),
            ) {
                // Passes the button's RowScope to the remembered content, so that content lays out
                // inside the button's row.
                buttonContent(this)
            }
            ServerPicker()
        }
    }
}

/**
 * Shows the current backend as a small clickable line and opens the picker dialog. override is
 * read from ServerConfig once, when this enters composition, and afterwards changes only through
 * this composable's own onPick.
 */
@Composable
private fun ServerPicker() {
    val context = LocalContext.current
    var override by remember { mutableStateOf(ServerConfig.overrideBaseUrl) }
    var showDialog by remember { mutableStateOf(false) }
    // A null override matches the preset whose url is null and shows that preset's label. A custom
    // URL matches no preset and is shown as the URL itself.
    val currentLabel = serverPresets.firstOrNull { it.url == override }?.label
            ?: override
            ?: "Productie"

    Row(
        modifier = Modifier
            .padding(top = 10.dp)
            .clickable { showDialog = true },
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(
            imageVector = Icons.Filled.Dns,
            contentDescription = null,
            modifier = Modifier.size(14.dp),
            tint = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        Text(
            text = "Server: $currentLabel",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            fontSize = 11.5.sp,
            modifier = Modifier.padding(start = 4.dp),
        )
    }

    // After saving, the value is read back from ServerConfig instead of being taken from url, so
    // the label shows what ServerConfig holds. Closing the dialog drops its local selection state.
    if (showDialog) {
        ServerPickerDialog(
            current = override,
            onDismiss = { showDialog = false },
            onPick = { url ->
                ServerConfig.setOverride(context, url)
                override = ServerConfig.overrideBaseUrl
                showDialog = false
            },
        )
    }
}

/**
 * Lists the presets plus a custom option. Tapping a preset applies it at once through onPick,
 * while a custom URL is applied only with the Opslaan button.
 */
@Composable
private fun ServerPickerDialog(
    current: String?,
    onDismiss: () -> Unit,
    onPick: (String?) -> Unit,
) {
    val knownUrls = serverPresets.map { it.url }
    // A current value that matches no preset prefills the custom field. For a preset URL or the
    // null default, the field starts empty.
    val initialCustom = if (current != null && current !in knownUrls) current else ""
    var custom by rememberSaveable { mutableStateOf(initialCustom) }
    // null is among knownUrls, so the default opens with a preset marked, not the custom option.
    var customSelected by remember { mutableStateOf(current !in knownUrls) }

    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Kies server") },
        text = {
            Column {
                serverPresets.forEach { preset ->
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickable { customSelected = false; onPick(preset.url) },
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // A preset shows as selected only while custom is not chosen. Choosing
                        // custom therefore clears the preset mark before anything is saved.
                        RadioButton(
                            selected = !customSelected && current == preset.url,
                            onClick = { customSelected = false; onPick(preset.url) },
                        )
                        Text(preset.label)
                    }
                }
                // This row only reveals the text field and does not call onPick.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable { customSelected = true },
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    RadioButton(selected = customSelected, onClick = { customSelected = true })
                    Text("Aangepast")
                }
                if (customSelected) {
                    OutlinedTextField(
                        value = custom,
                        onValueChange = { custom = it },
                        label = { Text("Backend URL (eindigt op /)") },
                        singleLine = true,
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(start = 40.dp, top = 4.dp),
                    )
                }
            }
        },
        confirmButton = {
            if (customSelected) {
                TextButton(
                    enabled = custom.isNotBlank(),
                    onClick = { onPick(custom.trim()) },
                ) { Text("Opslaan") }
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) { Text("Annuleren") }
        },
    )
}

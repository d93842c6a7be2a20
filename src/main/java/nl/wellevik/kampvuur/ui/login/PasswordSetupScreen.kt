/*
 * Renders a password-change form bound to a PasswordSetupViewModel, with three masked fields for
 * the current, new and confirmation passwords, a three-item rule checklist, an optional error line
 * and a submit button. Every value shown is read from the view model's uiState flow. Each
 * keystroke or autofill result goes back through that view model's change handlers, and the button
 * calls onSubmit. While the screen is composed, its window is marked secure, and system back opens
 * a logout confirmation dialog instead of leaving. A private row composable draws each checklist
 * item, tinted by whether its rule is met.
 */
package nl.wellevik.kampvuur.ui.login

import android.app.Activity
import android.view.WindowManager
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.consumeWindowInsets
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.autofill.AutofillType
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import nl.wellevik.kampvuur.R
import nl.wellevik.kampvuur.ui.theme.LocalKampvuurExtraColors
import nl.wellevik.kampvuur.ui.theme.backgroundDark

/**
 * The opt-in covers the experimental Compose UI API that AutofillType belongs to, used by the
 * three autofill modifiers below.
 */
@OptIn(ExperimentalComposeUiApi::class)
@Composable
fun PasswordSetupScreen(viewModel: PasswordSetupViewModel) {
    // collectAsState recomposes the screen on every emission, so all fields, checklist rows, the
    // error line and the button read from one consistent snapshot of state.
    val uiState by viewModel.uiState.collectAsState()
    // Dialog visibility is held locally with remember rather than in the view model, so it starts
    // false whenever this composable enters composition.
    var showLogoutConfirm by remember { mutableStateOf(false) }
    val view = LocalView.current
    // With the Unit key this effect runs once on entry. FLAG_SECURE blocks screenshots and hides
    // the content in the recent-apps preview, and onDispose clears it so later screens are not
    // left secured. The cast requires view.context to be an Activity itself, and it throws if the
    // context is some other wrapper.
    DisposableEffect(Unit) {
        val window = (view.context as Activity).window
        window.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
        onDispose { window.clearFlags(WindowManager.LayoutParams.FLAG_SECURE) }
    }

    // Intercepting back means this screen cannot simply be popped; the only exits are a successful
    // submit handled by the view model or confirming logout in the dialog.
    BackHandler { showLogoutConfirm = true }

    // The Scaffold padding is applied and then consumed, so imePadding adds only the keyboard
    // height not already reserved. verticalScroll comes after it, so the fields stay reachable
    // when the keyboard shrinks the space, and the last 24dp padding sits inside the scrolling
    // area.
    Scaffold(
        containerColor = MaterialTheme.colorScheme.background,
    ) { paddingValues ->
        Column(
            modifier =
                Modifier
                    .fillMaxSize()
                    .padding(paddingValues)
                    .consumeWindowInsets(paddingValues)
                    .imePadding()
                    .verticalScroll(rememberScrollState())
                    .padding(24.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // Caps the form at 320dp on wide screens. The outer column centres it both ways, and
            // on short screens it scrolls.
            Column(
                modifier = Modifier.widthIn(max = 320.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // The logo is decorative, so a null contentDescription keeps screen readers from
                // announcing it.
                Image(
                    painter = painterResource(R.drawable.mascot_logo),
                    contentDescription = null,
                    modifier = Modifier.size(80.dp),
                )
                Spacer(Modifier.size(12.dp))
                Text(
                    text = stringResource(R.string.password_setup_heading),
                    style = MaterialTheme.typography.titleLarge,
                )
                Text(
                    text = stringResource(R.string.password_setup_why),
                    modifier = Modifier.padding(top = 4.dp),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    fontSize = 13.sp,
                    textAlign = TextAlign.Center,
                )
                Spacer(Modifier.size(24.dp))

                // One colour set is shared by all three fields, so a change here restyles them
                // together. The disabled container matches the enabled one, so fields keep their
                // surface colour while loading.
                val fieldColors = OutlinedTextFieldDefaults.colors(
                    focusedBorderColor = MaterialTheme.colorScheme.primary,
                    unfocusedBorderColor = MaterialTheme.colorScheme.outline,
                    focusedContainerColor = MaterialTheme.colorScheme.surface,
                    unfocusedContainerColor = MaterialTheme.colorScheme.surface,
                    disabledContainerColor = MaterialTheme.colorScheme.surface,
                )
                // All three fields are disabled while isLoading, so the values cannot change
                // during a submit in progress. This field's autofill hint is Password, and the
                // other two use NewPassword. Each autofill modifier is passed the same handler as
                // onValueChange, so filled values take the same path as typed ones.
                OutlinedTextField(
                    value = uiState.currentPassword,
                    onValueChange = viewModel::onCurrentPasswordChange,
                    modifier = Modifier.fillMaxWidth().height(52.dp).kampvuurAutofill(
                        AutofillType.Password,
                        viewModel::onCurrentPasswordChange,
                    ),
                    enabled = !uiState.isLoading,
                    label = { Text(stringResource(R.string.password_setup_current_password_label)) },
                    visualTransformation = PasswordVisualTransformation(),
                    keyboardOptions =
                        KeyboardOptions(
                            keyboardType = KeyboardType.Password,
                            imeAction = ImeAction.Next,
                        ),
                    singleLine = true,
                    shape = RoundedCornerShape(12.dp),
                    colors = fieldColors,
                )
                Spacer(Modifier.size(10.dp))
                OutlinedTextField(
                    value = uiState.newPassword,
                    onValueChange = viewModel::onNewPasswordChange,
                    modifier = Modifier.fillMaxWidth().height(52.dp).kampvuurAutofill(
                        AutofillType.NewPassword,
                        viewModel::onNewPasswordChange,
                    ),
                    enabled = !uiState.isLoading,
                    label = { Text(stringResource(R.string.password_setup_new_password_label)) },
                    visualTransformation = PasswordVisualTransformation(),
                    keyboardOptions =
                        KeyboardOptions(
                            keyboardType = KeyboardType.Password,
                            imeAction = ImeAction.Next,
                        ),
                    singleLine = true,
                    shape = RoundedCornerShape(12.dp),
                    colors = fieldColors,
                )
                Spacer(Modifier.size(10.dp))
                // No keyboardActions are set on any field, so Next and Done keep the default IME
                // behaviour, and only the button calls onSubmit.
                OutlinedTextField(
                    value = uiState.confirmPassword,
                    onValueChange = viewModel::onConfirmPasswordChange,
                    modifier = Modifier.fillMaxWidth().height(52.dp).kampvuurAutofill(
                        AutofillType.NewPassword,
                        viewModel::onConfirmPasswordChange,
                    ),
                    enabled = !uiState.isLoading,
                    label = { Text(stringResource(R.string.password_setup_confirm_password_label)) },
                    visualTransformation = PasswordVisualTransformation(),
                    keyboardOptions =
                        KeyboardOptions(
                            keyboardType = KeyboardType.Password,
                            imeAction = ImeAction.Done,
                        ),
                    singleLine = true,
                    shape = RoundedCornerShape(12.dp),
                    colors = fieldColors,
                )
                Spacer(Modifier.size(10.dp))
                // Each checklist row shows a boolean already computed in uiState; the rules
                // themselves are decided in the view model, not here.
                PasswordRequirementRow(
                    met = uiState.meetsLengthRequirement,
                    text = stringResource(R.string.password_setup_requirement_length),
                )
                Spacer(Modifier.size(6.dp))
                PasswordRequirementRow(
                    met = uiState.meetsMatchRequirement,
                    text = stringResource(R.string.password_setup_requirement_match),
                )
                Spacer(Modifier.size(6.dp))
                // Third rule: the new password must differ from the current one.
                PasswordRequirementRow(
                    met = !uiState.reusesCurrentPassword,
                    text = stringResource(R.string.password_setup_requirement_no_reuse),
                )

                // The spacer sits inside the let block, so the gap above the message appears only
                // when errorMessage is non-null and the layout does not shift otherwise.
                uiState.errorMessage?.let { error ->
                    Spacer(Modifier.size(10.dp))
                    Text(
                        text = error,
                        color = MaterialTheme.colorScheme.error,
                        fontSize = 12.sp,
                    )
                }

                Spacer(Modifier.size(16.dp))

                // Enablement comes solely from uiState.canSubmit. The button does not itself check
                // the checklist flags or isLoading, so the view model must fold those into
                // canSubmit if they should block submission.
                Button(
                    onClick = viewModel::onSubmit,
                    modifier = Modifier.fillMaxWidth().height(52.dp),
                    enabled = uiState.canSubmit,
                    shape = RoundedCornerShape(12.dp),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = MaterialTheme.colorScheme.primary,
                        contentColor = backgroundDark,
                        disabledContainerColor = LocalKampvuurExtraColors.current.sunken,
                        disabledContentColor = LocalKampvuurExtraColors.current.dimmedText,
                    ),
                ) {
                    // While loading, a 20dp spinner replaces the label inside the 52dp button, so
                    // the button keeps its size and position.
                    if (uiState.isLoading) {
                        CircularProgressIndicator(
                            modifier = Modifier.size(20.dp),
                            color = backgroundDark,
                            strokeWidth = 2.dp,
                        )
                    } else {
                        Text(
                            text = stringResource(R.string.password_setup_submit),
                            fontSize = 15.sp,
                            fontWeight = FontWeight.Bold,
                        )
                    }
                }
            }
        }
    }

    // The dialog is placed after the Scaffold, so it overlays the whole screen. Tapping outside it
    // or choosing to stay signed in only clears the local flag. Choosing logout calls
    // viewModel.logout() without clearing the flag, so what happens next is left to the view
    // model.
    if (showLogoutConfirm) {
        AlertDialog(
            onDismissRequest = { showLogoutConfirm = false },
            confirmButton = {
                TextButton(onClick = { viewModel.logout() }) {
                    Text(stringResource(R.string.force_password_reset_logout))
                }
            },
            dismissButton = {
                TextButton(onClick = { showLogoutConfirm = false }) {
                    Text(stringResource(R.string.force_password_reset_keep_signed_in))
                }
            },
            title = { Text(stringResource(R.string.password_setup_logout_confirm_title)) },
            text = { Text(stringResource(R.string.password_setup_logout_confirm_message)) },
        )
    }
}

/**
 * Both the icon and the text use one tint: the theme's success colour when met, dimmedText
 * otherwise. The check icon is always drawn and only its colour changes. Because the icon has a
 * null contentDescription, screen readers hear only the rule text and not whether it is met.
 */
@Composable
private fun PasswordRequirementRow(met: Boolean, text: String) {
    val tint = if (met) {
        LocalKampvuurExtraColors.current.success
    } else {
        LocalKampvuurExtraColors.current.dimmedText
    }
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(
            imageVector = Icons.Filled.Check,
            contentDescription = null,
            modifier = Modifier.size(14.dp),
            tint = tint,
        )
        // The 8dp start padding separates the text from the 14dp icon. The row fills the width and
        // aligns to the start, so wrapped rule text stays left-aligned under the centred heading.
        Text(
            text = text,
            modifier = Modifier.padding(start = 8.dp),
            color = tint,
            fontSize = 12.sp,
        )
    }
}

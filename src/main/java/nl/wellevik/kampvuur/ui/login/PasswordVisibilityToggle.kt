/*
 * Renders an icon button that flips a visibility flag owned by the caller, with an icon and spoken
 * label that follow that flag.
 */
package nl.wellevik.kampvuur.ui.login

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * The flag comes from outside, so anything else reading the same state sees each toggle.
 */
internal class PasswordVisibilityToggle(private val isPasswordVisible: MutableState<Boolean>) : @Composable () -> Unit {
    @Composable override fun invoke() {
        IconButton(
            onClick = { isPasswordVisible.value = !isPasswordVisible.value },
            modifier = Modifier.size(48.dp),
        ) {
            // The icon shows what a tap will do: the crossed-out eye while the password is
            // visible, the open eye while it is hidden.
            Icon(
                imageVector = if (isPasswordVisible.value) Icons.Filled.VisibilityOff else Icons.Filled.Visibility,
                contentDescription = if (isPasswordVisible.value) "Verberg wachtwoord" else "Toon wachtwoord",
            )
        }
    }
}

/*
 * Draws the login button's row content from the shared UI state, switching between a spinner with
 * a connecting label and the plain button label.
 */
package nl.wellevik.kampvuur.ui.login

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import nl.wellevik.kampvuur.R
import nl.wellevik.kampvuur.ui.theme.BackgroundDark

/**
 * The state is read through uiState.value inside invoke, so each change recomposes this content
 * instead of being fixed when the class is built.
 */
internal class LoginButtonContent(private val uiState: State<LoginUiState>) : @Composable (RowScope) -> Unit {
    @Composable override fun invoke(scope: RowScope) {
        if (uiState.value.isLoading) {
            CircularProgressIndicator(modifier = Modifier.size(20.dp), color = BackgroundDark, strokeWidth = 2.dp)
            // The 10 dp start padding separates the label from the 20 dp spinner in the row.
            Text(stringResource(R.string.login_connecting), modifier = Modifier.padding(start = 10.dp), fontSize = 15.sp, fontWeight = FontWeight.Bold)
        } else {
            Text(stringResource(R.string.login_button), fontSize = 15.sp, fontWeight = FontWeight.Bold)
        }
    }
}

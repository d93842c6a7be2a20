package nl.wellevik.kampvuur.ui.common

import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ProgressIndicatorDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Voortgangsindicator voor een lopende download/upload.
 *
 * * [progress] != null → een bepaalde ring die vult naar de fractie (0f..1f).
 * * [progress] == null → een onbepaalde spinner.
 */
@Composable
fun TransferProgressIndicator(
    progress: Float?,
    modifier: Modifier = Modifier,
    size: Dp = 18.dp,
    color: Color = ProgressIndicatorDefaults.circularColor
) {
    if (progress != null) {
        // The fraction is passed through unchanged, so callers keep it within 0f..1f; the lambda
        // is read by the indicator when it draws.
        CircularProgressIndicator(progress = { progress }, modifier = modifier.size(size), color = color)
    } else {
        // Null means there is no known total, so the spinner runs without a fraction.
        CircularProgressIndicator(modifier = modifier.size(size), color = color)
    }
}

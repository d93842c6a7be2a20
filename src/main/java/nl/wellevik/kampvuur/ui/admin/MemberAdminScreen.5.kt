package nl.wellevik.kampvuur.ui.admin

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import nl.wellevik.kampvuur.R
import nl.wellevik.kampvuur.ui.common.SkeletonBlock

/**
 * Notice shown next to admin actions that produce a temporary password; the text says such a
 * password is displayed only once, so it must be noted right away.
 */
@Composable
internal fun TemporaryPasswordNotice(modifier: Modifier = Modifier) {
    Row(
        modifier = modifier,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Image(
            painter = painterResource(R.drawable.mascot_error),
            contentDescription = null,
            modifier = Modifier.size(40.dp),
        )
        Text(
            text = "Een tijdelijk wachtwoord verschijnt één keer op het scherm. Daarna is het weg.",
            modifier = Modifier.padding(start = 10.dp),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall,
        )
    }
}

// Placeholder layout shown while the member list is loading.
@Composable
private fun MemberAdminSkeleton() {
    Column(modifier = Modifier.padding(16.dp)) {
        // Two equal-weight pills split the row width evenly, e.g. two halves minus the 10.dp gap.
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            SkeletonBlock(
                Modifier.weight(1f).height(48.dp),
                RoundedCornerShape(999.dp),
            )
            SkeletonBlock(
                Modifier.weight(1f).height(48.dp),
                RoundedCornerShape(999.dp),
            )
        }
        Spacer(modifier = Modifier.height(20.dp))
        // Fixed count of nine placeholder rows, independent of how many members will load.
        repeat(9) {
            Row(
                modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                SkeletonBlock(
                    Modifier.size(34.dp),
                    RoundedCornerShape(999.dp),
                )
                Column(modifier = Modifier.weight(1f).padding(start = 12.dp)) {
                    // Name and subtitle lines at 50% and 30% of the column width.
                    SkeletonBlock(Modifier.fillMaxWidth(0.5f).height(14.dp))
                    Spacer(modifier = Modifier.height(6.dp))
                    SkeletonBlock(Modifier.fillMaxWidth(0.3f).height(11.dp))
                }
            }
        }
    }
}

package nl.wellevik.kampvuur.ui.admin

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import nl.wellevik.kampvuur.data.util.formatRelativeTime
import nl.wellevik.kampvuur.ui.theme.LocalKampvuurExtraColors

// Pieces of the admin member screen: a role pill, a dashed clickable row,
// and label formatting.
@Composable
private fun RolePill(role: String) {
    // Only the exact string "admin" gets the highlighted style; every other role, including
    // unknown ones, uses the neutral outline style.
    val isAdmin = role == "admin"
    val bg = if (isAdmin) MaterialTheme.colorScheme.primaryContainer else androidx.compose.ui.graphics.Color.Transparent
    val fg = if (isAdmin) LocalKampvuurExtraColors.current.accentTextOnSoft else MaterialTheme.colorScheme.onSurfaceVariant
    Box(
        modifier = Modifier.padding(end = 4.dp)
            .background(bg, RoundedCornerShape(999.dp))
            .let { m -> if (!isAdmin) m.border(1.dp, MaterialTheme.colorScheme.outline, RoundedCornerShape(999.dp)) else m }
            .padding(horizontal = 10.dp, vertical = 5.dp),
    ) {
        Text(roleLabel(role), color = fg, fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
    }
}

/**
 * Unknown roles fall through unchanged, so a new role still shows its raw value instead of
 * failing.
 */
private fun roleLabel(role: String): String = when (role) {
    "lid" -> "Lid"
    "gast" -> "Gast"
    "admin" -> "Admin"
    else -> role
}

/**
 * "nog niet ingelogd" voor leden zonder laatste login, anders een relatieve tijd;
 * waarden die op " min" of " uur" eindigen krijgen er " geleden" achter.
 */
private fun lastActivityLabel(lastLoginAt: String?): String {
    // A null login time means the member has never logged in; this check comes first so
    // formatRelativeTime never receives null.
    if (lastLoginAt == null) return "nog niet ingelogd"
    val relativeTime = formatRelativeTime(lastLoginAt)
    // Only minute and hour values get " geleden" appended; any other result of formatRelativeTime,
    // such as a date, is returned unchanged.
    return if (relativeTime.endsWith(" min") || relativeTime.endsWith(" uur")) {
        "$relativeTime geleden"
    } else {
        relativeTime
    }
}

// Klikbare rij met een gestippelde, afgeronde rand.
@Composable
internal fun DottedRow(label: String, enabled: Boolean, onClick: () -> Unit, modifier: Modifier = Modifier) {
    val outline = MaterialTheme.colorScheme.outline
    Box(
        modifier = modifier
            .fillMaxWidth()
            .height(48.dp)
            .clickable(enabled = enabled, onClick = onClick)
            .drawWithContent {
                drawContent()
                // Drawn after drawContent so the dashed outline sits on top of the label and the
                // click ripple instead of being covered by them.
                drawRoundRect(
                    color = outline,
                    cornerRadius = androidx.compose.ui.geometry.CornerRadius(12.dp.toPx()),
                    style = Stroke(width = 1.dp.toPx(), pathEffect = PathEffect.dashPathEffect(floatArrayOf(8f, 6f), 0f)),
                )
            },
        contentAlignment = Alignment.Center,
    ) {
        Text(label, color = MaterialTheme.colorScheme.primary, fontWeight = FontWeight.SemiBold)
    }
}

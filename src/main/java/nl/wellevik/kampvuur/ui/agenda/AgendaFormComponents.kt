/*
 * Shared Compose building blocks for the agenda form: Dutch-locale date and time formatters, a
 * small dimmed section label, a full-width row that pairs a label with trailing content, and a
 * rounded clickable pill. Colours come from both MaterialTheme and the LocalKampvuurExtraColors
 * composition local, so these composables read whatever theme encloses them.
 */
package nl.wellevik.kampvuur.ui.agenda

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import nl.wellevik.kampvuur.ui.theme.LocalKampvuurExtraColors
import java.time.format.DateTimeFormatter
import java.util.Locale

internal val AgendaNL: Locale = Locale("nl")
/**
 * Abbreviated weekday, day without a leading zero, then abbreviated month, all in Dutch;
 * formatters are immutable, so one shared instance serves every caller.
 */
internal val AgendaPillDateFormatter: DateTimeFormatter = DateTimeFormatter.ofPattern("EEE d MMM", AgendaNL)
/**
 * Twenty-four-hour clock with zero padding, so a quarter past nine in the evening renders as
 * 21:15.
 */
internal val AgendaTimeFormatter: DateTimeFormatter = DateTimeFormatter.ofPattern("HH:mm", AgendaNL)
internal val AgendaPillShape = RoundedCornerShape(9.dp)

@Composable
internal fun SectionLabel(
    text: String,
    topPadding: Dp = 0.dp,
) {
    // Only the top gap varies per call; the fixed 4dp bottom keeps the label close to the group it
    // introduces.
    Text(
        text = text,
        modifier = Modifier.padding(top = topPadding, bottom = 4.dp),
        color = LocalKampvuurExtraColors.current.dimmedText,
        fontSize = 9.5.sp,
        fontWeight = FontWeight.SemiBold,
    )
}

@Composable
internal fun WhenRow(
    label: String,
    content: @Composable () -> Unit,
) {
    // The 48dp minimum height holds even for short content, and SpaceBetween pushes the content to
    // the trailing edge.
    Row(
        modifier = Modifier.fillMaxWidth().defaultMinSize(minHeight = 48.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.SpaceBetween,
    ) {
        Text(text = label, fontSize = 14.sp)
        content()
    }
}

@Composable
internal fun PillButton(
    text: String,
    onClick: () -> Unit,
    selected: Boolean = false,
    modifier: Modifier = Modifier,
) {
    val shape = AgendaPillShape
    // Selection inverts emphasis: the selected pill is muted on a sunken background, while the
    // unselected one shows primary colours.
    val background = if (selected) LocalKampvuurExtraColors.current.sunken else MaterialTheme.colorScheme.primaryContainer
    val foreground = if (selected) MaterialTheme.colorScheme.onSurfaceVariant else MaterialTheme.colorScheme.primary
    // The caller's modifier comes first, and clickable sits before the padding, so taps register
    // across the whole padded box.
    Box(
        modifier = modifier
            .defaultMinSize(minHeight = 40.dp)
            .clickable(onClick = onClick)
            .background(background, shape)
            .padding(horizontal = 12.dp, vertical = 8.dp),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = text,
            color = foreground,
            fontSize = 13.sp,
            fontWeight = FontWeight.SemiBold,
        )
    }
}

package nl.wellevik.kampvuur.ui.channels.zoeken

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import nl.wellevik.kampvuur.data.chatzoeken.ZoekTreffer
import nl.wellevik.kampvuur.data.util.formatRelativeTime

/** Eén zoektreffer: afzender en tijd, het fragment met de gevonden stukken vet, en de aanleiding. */
@Composable
fun ChannelZoekTrefferRij(treffer: ZoekTreffer, onClick: () -> Unit) {
    val kleuren = MaterialTheme.colorScheme
    Column(Modifier.fillMaxWidth().clickable(onClick = onClick).padding(horizontal = 16.dp, vertical = 10.dp)) {
        Row {
            Text(
                treffer.afzender ?: treffer.channelNaam,
                fontSize = 13.sp,
                fontWeight = FontWeight.SemiBold,
                modifier = Modifier.weight(1f),
            )
            Text(formatRelativeTime(treffer.createdAt), fontSize = 11.sp, color = kleuren.onSurfaceVariant)
        }
        val fragment = buildAnnotatedString {
            var tot = 0
            treffer.bereiken.sortedBy { it.start }.forEach { b ->
                val start = b.start.coerceIn(tot, treffer.fragment.length)
                val eind = b.eind.coerceIn(start, treffer.fragment.length)
                append(treffer.fragment.substring(tot, start))
                withStyle(SpanStyle(fontWeight = FontWeight.Bold, color = kleuren.primary)) {
                    append(treffer.fragment.substring(start, eind))
                }
                tot = eind
            }
            append(treffer.fragment.substring(tot))
        }
        Text(fragment, fontSize = 13.sp, maxLines = 3, overflow = TextOverflow.Ellipsis)
        treffer.aanleiding?.let { Text(it, fontSize = 11.sp, color = kleuren.onSurfaceVariant) }
    }
}

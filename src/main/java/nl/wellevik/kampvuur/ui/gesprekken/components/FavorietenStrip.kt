package nl.wellevik.kampvuur.ui.gesprekken.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import nl.wellevik.kampvuur.R
import nl.wellevik.kampvuur.ui.gesprekken.GesprekWeergave

/** De vastgezette gesprekken als tegels naast elkaar, met het aantal ongelezen. */
@Composable
fun FavorietenStrip(favorieten: List<GesprekWeergave>, onOpen: (GesprekWeergave) -> Unit) {
    val kleuren = MaterialTheme.colorScheme
    Column(modifier = Modifier.padding(vertical = 8.dp)) {
        Text(
            stringResource(R.string.gesprekken_favorieten_kop),
            color = kleuren.onSurfaceVariant,
            fontSize = 12.5.sp,
            fontWeight = FontWeight.Medium,
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 4.dp),
        )
        LazyRow(
            contentPadding = PaddingValues(horizontal = 12.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            items(favorieten, key = { it.sleutel }) { ws ->
                Column(
                    modifier = Modifier.width(64.dp).clickable { onOpen(ws) },
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    Box(contentAlignment = Alignment.TopEnd) {
                        GesprekAvatar(ws.beeld)
                        if (ws.ongelezen > 0) {
                            Text(
                                if (ws.ongelezen > 99) "99+" else ws.ongelezen.toString(),
                                color = kleuren.onPrimary,
                                fontSize = 10.sp,
                                fontWeight = FontWeight.Bold,
                                modifier = Modifier
                                    .background(kleuren.primary, CircleShape)
                                    .padding(horizontal = 5.dp),
                            )
                        }
                    }
                    Text(
                        ws.naam,
                        fontSize = 11.sp,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                        textAlign = TextAlign.Center,
                        modifier = Modifier.padding(top = 4.dp),
                    )
                }
            }
        }
    }
}

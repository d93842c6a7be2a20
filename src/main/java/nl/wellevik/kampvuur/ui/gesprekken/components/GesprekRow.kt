package nl.wellevik.kampvuur.ui.gesprekken.components

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import nl.wellevik.kampvuur.R
import nl.wellevik.kampvuur.ui.gesprekken.GesprekWeergave
import nl.wellevik.kampvuur.ui.gesprekken.markeringPrefix

/**
 * Eén gespreksrij: beeld, markeringen + naam, voorproefje (of de voice-regel), tijd en het aantal
 * ongelezen. Lang indrukken opent het menu met vastzetten/losmaken en "gelezen".
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun GesprekRow(
    weergave: GesprekWeergave,
    onClick: () -> Unit,
    onToggleFavoriet: (Boolean) -> Unit,
    onMarkeerGelezen: () -> Unit,
    geselecteerd: Boolean = false,
    actie: (@Composable () -> Unit)? = null,
) {
    var menuOpen by remember { mutableStateOf(false) }
    val kleuren = MaterialTheme.colorScheme
    Box {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(if (geselecteerd) kleuren.secondaryContainer else kleuren.surface)
                .combinedClickable(onClick = onClick, onLongClick = { if (actie == null) menuOpen = true })
                .padding(horizontal = 16.dp, vertical = 10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            GesprekAvatar(weergave.beeld)
            Column(modifier = Modifier.weight(1f).padding(start = 11.dp)) {
                Text(
                    markeringPrefix(weergave.markeringen) + weergave.naam,
                    fontSize = 15.sp,
                    fontWeight = if (weergave.ongelezen > 0) FontWeight.Bold else FontWeight.Medium,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                val spraak = weergave.spraakonderdeel
                if (spraak != null) {
                    Text(spraak, color = kleuren.primary, fontSize = 11.5.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
                } else {
                    VoorproefjeRegel(weergave.voorproefje, kanaalNaam = null)
                }
            }
            if (actie != null) {
                actie()
            } else {
                Column(horizontalAlignment = Alignment.End) {
                    weergave.tijd?.let { Text(it, color = kleuren.onSurfaceVariant, fontSize = 11.sp) }
                    if (weergave.ongelezen > 0) {
                        Text(
                            if (weergave.ongelezen > 99) "99+" else weergave.ongelezen.toString(),
                            color = kleuren.onPrimary,
                            fontSize = 11.sp,
                            fontWeight = FontWeight.Bold,
                            modifier = Modifier
                                .padding(top = 3.dp)
                                .background(kleuren.primary, CircleShape)
                                .padding(horizontal = 6.dp, vertical = 1.dp),
                        )
                    }
                }
            }
        }
        DropdownMenu(expanded = menuOpen, onDismissRequest = { menuOpen = false }) {
            DropdownMenuItem(
                text = {
                    Text(
                        stringResource(
                            if (weergave.favoriet) R.string.gesprekken_favoriet_weghalen else R.string.gesprekken_favoriet_zetten,
                        ),
                    )
                },
                onClick = { menuOpen = false; onToggleFavoriet(!weergave.favoriet) },
            )
            if (weergave.ongelezen > 0) {
                DropdownMenuItem(
                    text = { Text("Markeer als gelezen") },
                    onClick = { menuOpen = false; onMarkeerGelezen() },
                )
            }
        }
    }
}

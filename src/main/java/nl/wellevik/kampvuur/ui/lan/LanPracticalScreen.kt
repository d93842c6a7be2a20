/*
 * Renders the practical LAN info from the view model's state, choosing between a loading skeleton,
 * an error view with retry, a read-only content list and an inline edit form. View-model events
 * are shown as snackbars over whichever of these is visible. The read-only list offers copying the
 * address, a numbered list of what to bring, and Wi-Fi rows that open a QR dialog or copy the
 * password with a sensitive-content flag. The edit form keeps its own text state until save, then
 * turns the multi-line text into a list of items and passes the existing doors-open value back
 * unchanged.
 */
package nl.wellevik.kampvuur.ui.lan

import android.content.ClipData
import android.content.ClipDescription
import android.content.ClipboardManager
import android.content.Context
import android.os.Build
import android.os.PersistableBundle
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.QrCode2
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Snackbar
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.launch
import nl.wellevik.kampvuur.network.dto.LanPracticalDto
import nl.wellevik.kampvuur.network.dto.WifiNetworkDto
import nl.wellevik.kampvuur.ui.common.MascotErrorState
import nl.wellevik.kampvuur.ui.common.SkeletonBlock
import nl.wellevik.kampvuur.ui.theme.LocalKampvuurExtraColors
import nl.wellevik.kampvuur.ui.wifi.WifiQrDialog

/**
 * Praktische info: read-only-weergave met inline edit-modus.
 */
@Composable
fun LanPracticalScreen(
    viewModel: LanPracticalViewModel,
    modifier: Modifier = Modifier,
) {
    // Each new state emitted by the view model triggers a recomposition that re-evaluates the
    // branch chosen below.
    val uiState by viewModel.uiState.collectAsState()
    // Remembered so the same host, and any snackbar it is showing, survives recompositions.
    val snackbarHostState = remember { SnackbarHostState() }
    val scope = rememberCoroutineScope()

    // Keyed on Unit, so collection starts once when the screen enters composition and stops when
    // it leaves. Each event gets its own coroutine because showSnackbar suspends until the
    // snackbar is dismissed, which would otherwise hold up collection of later events.
    LaunchedEffect(Unit) {
        viewModel.events.collect { event -> scope.launch { snackbarHostState.showSnackbar(event.message) } }
    }

    Box(modifier = modifier.fillMaxSize()) {
        val practical = uiState.practical
        // Branch order matters: the skeleton and the error view only appear while there is no data
        // yet, so a reload or an error with data already loaded keeps the content visible. If none
        // of the three cases match, only the snackbar host is drawn.
        when {
            uiState.isLoading && practical == null -> Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(16.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                SkeletonBlock(
                    Modifier
                        .fillMaxWidth()
                        .padding(bottom = 10.dp), RoundedCornerShape(14.dp)
                )
                SkeletonBlock(Modifier.fillMaxWidth(), RoundedCornerShape(14.dp))
            }
            uiState.error != null && practical == null -> Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.Center
            ) {
                // The fallback text is used if the error reads null at this point, and retry calls
                // refresh on the view model.
                MascotErrorState(uiState.error ?: "Dat ging niet goed", viewModel::refresh)
            }
            // The edit flag only has an effect once data exists, because this branch needs a
            // non-null practical.
            practical != null -> if (uiState.isEditing) {
                PracticalEditForm(practical, onSave = viewModel::onSave, onCancelEdit = viewModel::onCancelEdit)
            } else {
                PracticalContent(dto = practical, onStartEdit = viewModel::onStartEdit)
            }
        }

        // Declared after the content inside the Box, so it is drawn on top of it, anchored to the
        // bottom centre.
        SnackbarHost(
            hostState = snackbarHostState,
            modifier = Modifier.align(Alignment.BottomCenter),
            snackbar = { data -> Snackbar(data) }
        )
    }
}

@Composable
private fun PracticalContent(
    dto: LanPracticalDto,
    onStartEdit: () -> Unit,
) {
    val context = LocalContext.current
    // Holds the Wi-Fi network whose QR dialog is open; null means no dialog. It is kept with
    // remember only, so it is not restored after a configuration change.
    var selectedWifi by remember { mutableStateOf<WifiNetworkDto?>(null) }

    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(16.dp)
    ) {
        // Header: titel + edit-knop.
        item {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(bottom = 12.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(text = "Praktisch", modifier = Modifier.weight(1f), fontSize = 13.5.sp, fontWeight = FontWeight.SemiBold)
                IconButton(onClick = onStartEdit) {
                    Icon(
                        Icons.Filled.Edit,
                        contentDescription = "Bewerken",
                        tint = MaterialTheme.colorScheme.primary
                    )
                }
            }
        }

        // Adres, met kopieerknop.
        item {
            // A null or empty address still creates this lazy item, but the item emits nothing.
            dto.address?.takeIf { it.isNotEmpty() }?.let { address ->
                SectionCard(title = "Hoe er te komen") {
                    SectionLabel("ADRES")
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text(text = address, modifier = Modifier.weight(1f), fontSize = 13.5.sp)
                        // Copies the address as a plain-text clip labelled "Adres", without the
                        // sensitive flag that copySensitive adds.
                        IconButton(onClick = {
                            val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                            clipboard.setPrimaryClip(ClipData.newPlainText("Adres", address))
                        }) {
                            Icon(
                                imageVector = Icons.Filled.ContentCopy,
                                contentDescription = "Kopieer adres",
                                tint = MaterialTheme.colorScheme.primary
                            )
                        }
                    }
                }
            }
        }

        // The whole card is skipped when the list is empty.
        if (dto.whatToBring.isNotEmpty()) {
            item {
                SectionCard(title = "Wat mee te brengen") {
                    dto.whatToBring.forEachIndexed { index, item ->
                        Row(modifier = Modifier.fillMaxWidth().padding(bottom = 9.dp)) {
                            // One-based badge: index 0 shows "1". RoundedCornerShape(50) is a 50
                            // percent corner, which makes the 16dp box round.
                            Text(
                                text = (index + 1).toString(),
                                modifier = Modifier
                                    .size(width = 16.dp, height = 16.dp)
                                    .background(
                                        color = MaterialTheme.colorScheme.primary.copy(alpha = 0.14f),
                                        shape = RoundedCornerShape(50)
                                    )
                                    .border(
                                        BorderStroke(
                                            1.dp,
                                            MaterialTheme.colorScheme.primary.copy(alpha = 0.34f)
                                        ),
                                        RoundedCornerShape(50)
                                    )
                                    .padding(PaddingValues(horizontal = 2.dp, vertical = 0.dp)),
                                color = MaterialTheme.colorScheme.primary,
                                fontSize = 8.5.sp,
                                textAlign = TextAlign.Center,
                                fontWeight = FontWeight.SemiBold
                            )
                            Text(
                                text = item,
                                modifier = Modifier
                                    .weight(1f)
                                    .padding(horizontal = 10.dp),
                                fontSize = 12.5.sp
                            )
                        }
                    }
                }
            }
        }

        // Wifi-netwerken: een kaartregel per netwerk, tik opent QR-dialog.
        if (dto.wifiNetworks.isNotEmpty()) {
            // The label is its own lazy item, so it scrolls with the rows instead of being part of
            // each row.
            item {
                SectionLabel("WIFI")
            }
            // Keying by id keeps each row's composition tied to its network when the list changes.
            // Ids must be unique within the list, because LazyColumn throws on duplicate keys.
            items(dto.wifiNetworks, key = { it.id }) { network ->
                WifiRow(dto = network, onClick = { selectedWifi = network })
            }
        }
    }

    // QR-dialog voor het aangetikte wifi-netwerk.
    selectedWifi?.let { network ->
        WifiQrDialog(network, { selectedWifi = null })
    }
}

/** Kopieert naar het klembord en markeert de inhoud als gevoelig op Android 13+. */
private fun copySensitive(
    context: Context,
    label: String,
    text: String,
) {
    // Both the plain copy and the flagged copy go through the system clipboard service.
    val clipboard =
        context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    val clip = ClipData.newPlainText(label, text)
    // The flag is only added on API 33 and higher. On older versions the same clip is copied
    // without it.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        // The extras are set on the clip's description before setPrimaryClip, so the flag is part
        // of the clip the system receives.
        clip.description.extras = PersistableBundle().apply {
            putBoolean(ClipDescription.EXTRA_IS_SENSITIVE, true)
        }
    }
    clipboard.setPrimaryClip(clip)
}

@Composable
private fun SectionCard(
    title: String,
    content: @Composable ColumnScope.() -> Unit,
) {
    // Modifier order sets the layout: the first padding is an outer 10dp gap below the card,
    // background and border then fill the card, and the last padding insets the content by 14dp.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(bottom = 10.dp)
            .background(MaterialTheme.colorScheme.surface, RoundedCornerShape(14.dp))
            .border(BorderStroke(1.dp, MaterialTheme.colorScheme.outline), RoundedCornerShape(14.dp))
            .padding(14.dp)
    ) {
        Text(text = title, modifier = Modifier.padding(bottom = 8.dp), fontSize = 13.5.sp, fontWeight = FontWeight.SemiBold)
        // The content runs in the Column's scope, below the title and in the card's inner padding.
        content()
    }
}

@Composable
private fun SectionLabel(text: String) {
    // Small, semi-bold text in the theme's dimmed colour, used as a caption above a value or a
    // group.
    Text(
        text = text,
        modifier = Modifier.padding(bottom = 6.dp),
        color = LocalKampvuurExtraColors.current.dimmedText,
        fontSize = 9.5.sp,
        fontWeight = FontWeight.SemiBold
    )
}

@Composable
private fun WifiRow(
    dto: WifiNetworkDto,
    onClick: () -> Unit,
) {
    // Read here because the password copy button needs a Context for the clipboard.
    val context = LocalContext.current
    val wifiContentDescription = "Toon QR-code"
    // Because padding comes before clickable, the 10dp gap below the card is not part of the tap
    // area that opens the QR dialog.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(bottom = 10.dp)
            .clickable(onClick = onClick)
            .background(MaterialTheme.colorScheme.surface, RoundedCornerShape(12.dp))
            .border(BorderStroke(1.dp, MaterialTheme.colorScheme.outline), RoundedCornerShape(12.dp))
            .padding(13.dp)
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(text = dto.label, modifier = Modifier.weight(1f), fontSize = 13.5.sp, fontWeight = FontWeight.SemiBold)
            Icon(
                imageVector = Icons.Filled.QrCode2,
                contentDescription = wifiContentDescription,
                tint = LocalKampvuurExtraColors.current.dimmedText
            )
        }
        val mutedColor = LocalKampvuurExtraColors.current.dimmedText
        Text(text = dto.ssid, modifier = Modifier.padding(top = 2.dp), color = mutedColor, fontSize = 12.sp)
        // The password line and its copy button only appear when a password is set and not empty.
        // Open networks show just the label and SSID.
        if (!dto.password.isNullOrEmpty()) {
            Row(modifier = Modifier.padding(top = 8.dp), verticalAlignment = Alignment.CenterVertically) {
                Text(text = dto.password, modifier = Modifier.weight(1f), fontSize = 12.sp)
                // Uses copySensitive, so on Android 13 and higher the clipboard contents are
                // marked as sensitive.
                IconButton(onClick = { copySensitive(context, "Wifi-wachtwoord", dto.password) }) {
                    Icon(
                        imageVector = Icons.Filled.ContentCopy,
                        contentDescription = "Kopieer wachtwoord",
                        tint = MaterialTheme.colorScheme.primary
                    )
                }
            }
        }
    }
}

/**
 * Inline edit-formulier: alleen adres en wat mee te brengen.
 */
@Composable
private fun PracticalEditForm(
    dto: LanPracticalDto,
    onSave: (address: String, doorsOpen: String?, bring: List<String>) -> Unit,
    onCancelEdit: () -> Unit,
) {
    // The initial values are read from dto only on first composition. If dto changes while the
    // form is open, the fields keep their current text. A null address starts as an empty string.
    var address by remember { mutableStateOf(dto.address ?: "") }
    // Items are joined one per line, so each line in the field maps back to one list entry on
    // save.
    var bringText by remember { mutableStateOf(dto.whatToBring.joinToString("\n")) }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        OutlinedTextField(
            value = address,
            onValueChange = { address = it },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("Adres of routebeschrijving") }
        )

        OutlinedTextField(
            value = bringText,
            onValueChange = { bringText = it },
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 12.dp),
            label = { Text("Wat mee te brengen (één per regel)") }
        )

        // Acties.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 16.dp),
            horizontalArrangement = Arrangement.End,
            verticalAlignment = Alignment.Top
        ) {
            // Cancelling only notifies the view model. Edits live in this form's remembered state
            // and are dropped when the form leaves composition.
            TextButton(onClick = onCancelEdit) { Text("Annuleren") }
            // Example: the text "  tent\n\n slaapzak " is saved as ["tent", "slaapzak"], because
            // lines are trimmed and blank lines are dropped. The address is passed as typed,
            // without trimming, and may be empty.
            Button(
                onClick = {
                    onSave(
                        address,
                        dto.doorsOpenAt, // doorsOpenAt blijft ongewijzigd in inline-editor
                        bringText.lines().map { it.trim() }.filter { it.isNotEmpty() }
                    )
                },
                modifier = Modifier.padding(start = 8.dp)
            ) {
                // Saving does not leave edit mode here. Whether the form closes depends on the
                // view model's isEditing state.
                Text("Sla op")
            }
        }
    }
}

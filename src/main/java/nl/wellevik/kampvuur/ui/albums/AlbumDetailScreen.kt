/*
 * Shows one album from the view model's uiState flow. Until the first album arrives it shows a
 * spinner. After that it draws a three-column grid: the first two full-width rows are the album
 * header and the upload area, and each photo follows as a tile. Taps go back to the view model as
 * method references. Three screen-local flags decide which overlay is drawn after the grid: the
 * members sheet, the photo viewer opened at the tapped tile's position, or the delete
 * confirmation. Header and sheet choose their controls from the album's besloten and lid flags and
 * from permission helpers that take the current member and role.
 */
package nl.wellevik.kampvuur.ui.albums

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.*
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.*
import androidx.compose.runtime.*
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import nl.wellevik.kampvuur.data.util.absoluteUrl
import nl.wellevik.kampvuur.network.dto.AlbumFotoOut
import nl.wellevik.kampvuur.network.dto.AlbumOut
import nl.wellevik.kampvuur.ui.common.StatusAsyncImage
import nl.wellevik.kampvuur.ui.common.TransferProgressIndicator

import okhttp3.OkHttpClient

/**
 * Eén album: de kop met leden en (als je mag) bewerken en verwijderen, het
 * uploadveld en de foto's in een raster. Een foto bekijken opent
 * [AlbumFotoViewer] over het scherm.
 */
@Composable
fun AlbumDetailScreen(
    viewModel: AlbumDetailViewModel,
    currentMemberId: Int,
    role: String,
    okHttpClient: OkHttpClient,
    onBewerk: (AlbumOut) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Every branch below reads this one snapshot. A new emission recomposes the whole screen, so
    // header, upload area, grid and overlays always show the same state.
    val uiState by viewModel.uiState.collectAsState()
    val album = uiState.album

    var showLedenSheet by remember { mutableStateOf(false) }
    // Holds the tapped tile's position in uiState.fotos rather than a photo id, so the viewer
    // starts at that position in whatever list it receives. Null means the viewer is closed.
    var geselecteerdeFoto by remember { mutableStateOf<Int?>(null) }
    var bevestigVerwijderen by remember { mutableStateOf(false) }

    // The picker result goes to onFotosGekozen. The picker itself is called as a plain () -> Unit
    // through onKiezen in the upload area.
    val fotoPicker = rememberAlbumFotoPicker(viewModel::onFotosGekozen)

    // The spinner appears only while nothing has been loaded yet. A reload with an album already
    // present keeps the grid on screen, so it does not flash back to the spinner.
    if (uiState.isLoading && album == null) {
        Box(
            modifier = modifier.fillMaxSize(),
            contentAlignment = androidx.compose.ui.Alignment.Center,
        ) {
            CircularProgressIndicator()
        }
        // Returning here also skips the overlays below, but their remembered flags stay as they
        // are for the next composition.
        return
    }
    // Not loading and still no album leaves an empty screen that shows any error text in
    // uiState.fout, since the error line inside the Column below is not reached on this path.
    if (album == null) {
        // This error text has no click handler, so onFoutGezien is never reached from this branch.
        Box(
            modifier = modifier.fillMaxSize(),
            contentAlignment = androidx.compose.ui.Alignment.Center,
        ) {
            uiState.fout?.let { fout ->
                Text(
                    fout,
                    color = MaterialTheme.colorScheme.error,
                    fontSize = 12.5.sp,
                    modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
                )
            }
        }
        return
    }

    Column(modifier = modifier.fillMaxSize()) {
        // Tapping anywhere on the full-width error line calls onFoutGezien to report it as seen.
        uiState.fout?.let { fout ->
            Text(
                fout,
                color = MaterialTheme.colorScheme.error,
                fontSize = 12.5.sp,
                modifier =
                    Modifier.fillMaxWidth()
                        .clickable(onClick = viewModel::onFoutGezien)
                        .padding(horizontal = 16.dp, vertical = 8.dp),
            )
        }

        // Errors for individual photos get their own notice, closed through onFotoFoutenGezien. It
        // is separate from the general fout line above.
        AlbumFotoFoutMelding(
            fouten = uiState.fotoFouten,
            onSluiten = viewModel::onFotoFoutenGezien,
        )

        // Header and upload area are full-width grid items, spanning maxLineSpan, rather than
        // siblings of the grid. That way they scroll away together with the photos instead of
        // staying fixed above them.
        LazyVerticalGrid(
            columns = GridCells.Fixed(3),
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(bottom = 24.dp),
            verticalArrangement = Arrangement.spacedBy(3.dp),
            horizontalArrangement = Arrangement.spacedBy(3.dp),
        ) {
            item(span = { GridItemSpan(maxLineSpan) }) {
                // aantalLeden comes from uiState.leden, not from the album record. The header
                // count therefore follows the loaded member list.
                AlbumKop(
                    album = album,
                    currentMemberId = currentMemberId,
                    role = role,
                    aantalLeden = uiState.leden.size,
                    bezig = uiState.bezig,
                    onLedenClick = { showLedenSheet = true },
                    onZetLidmaatschap = remember(viewModel) { LidmaatschapToggle(viewModel) },
                    onBewerken = { onBewerk(album) },
                    onVerwijderen = { bevestigVerwijderen = true },
                )
            }

            item(span = { GridItemSpan(maxLineSpan) }) {
                UploadVeld(
                    uiState = uiState,
                    onKiezen = fotoPicker,
                    onVerwijderKeuze = viewModel::onVerwijderKeuze,
                    onBijschriftWijzigen = viewModel::onBijschriftGewijzigd,
                    onLocatieDelen = viewModel::onDeelLocatieGewijzigd,
                    onVersturen = viewModel::onVerstuurFotos,
                )
            }

            // An empty photo list gives a single full-width placeholder row below the upload area.
            if (uiState.fotos.isEmpty()) {
                item(span = { GridItemSpan(maxLineSpan) }) { AlbumGeenFotos() }
            } else {
                // Tiles are keyed by photo id, so tile state follows the photo when the list
                // changes order. Ids must be unique, because lazy grids reject duplicate keys. The
                // index captured here is the position at the moment of the tap.
                itemsIndexed(uiState.fotos, key = { _, f -> f.id }) { index, foto ->
                    FotoTegel(foto) { geselecteerdeFoto = index }
                }
            }
        }
    }

    if (showLedenSheet) {
        // The effect sits inside the if, so it leaves composition when the sheet closes.
        // laadAlleLeden therefore runs again each time the sheet is opened, not just once per
        // screen.
        LaunchedEffect(Unit) { viewModel.laadAlleLeden() }
        AlbumLedenSheet(
            state = uiState,
            album = album,
            currentMemberId = currentMemberId,
            role = role,
            onToevoegen = viewModel::onVoegLidToe,
            onVerwijderen = viewModel::onVerwijderLid,
            onZetLidmaatschap = remember(viewModel) { LidmaatschapToggle(viewModel) },
            onDismiss = { showLedenSheet = false },
        )
    }

    // Drawn after the grid so it appears over it. It gets the whole current photo list plus the
    // start position, and dismissing it clears the index.
    geselecteerdeFoto?.let { index ->
        AlbumFotoViewer(
            fotos = uiState.fotos,
            startIndex = index,
            album = album,
            userId = currentMemberId,
            role = role,
            okHttpClient = okHttpClient,
            onZetBijschrift = viewModel::onZetBijschrift,
            onVerwijderFoto = viewModel::onVerwijderFoto,
            onDismiss = { geselecteerdeFoto = null },
        )
    }

    if (bevestigVerwijderen) {
        // The confirm button lowers the flag before calling onVerwijderAlbum, so a recomposition
        // during the deletion does not show the dialog again. The photo count in the text comes
        // from album.aantalFotos, not from the size of the loaded list.
        AlertDialog(
            onDismissRequest = { bevestigVerwijderen = false },
            confirmButton = {
                TextButton(
                    onClick = {
                        bevestigVerwijderen = false
                        viewModel.onVerwijderAlbum()
                    },
                ) { AlbumBevestigVerwijderenLabel() }
            },
            dismissButton = {
                TextButton(onClick = { bevestigVerwijderen = false }) { AlbumAnnulerenLabel() }
            },
            title = { AlbumVerwijderenTitel() },
            text = {
                Text(
                    "De ${album.aantalFotos} foto's in dit album gaan mee, bestanden inbegrepen. Dit is niet terug te draaien.",
                )
            },
        )
    }
}

/**
 * Kop van het album: naam, ondertitel, maker en omschrijving, met de knoppen
 * voor de leden, meedoen en – als je mag – bewerken en verwijderen.
 */
@Composable
private fun AlbumKop(
    album: AlbumOut,
    currentMemberId: Int,
    role: String,
    aantalLeden: Int,
    bezig: Boolean,
    onLedenClick: () -> Unit,
    onZetLidmaatschap: (Boolean) -> Unit,
    onBewerken: () -> Unit,
    onVerwijderen: () -> Unit,
) {
    // Laid out as a name row with the optional management icons, then subtitle, creator, optional
    // description, and finally the members and join buttons.
    Column(modifier = Modifier.padding(horizontal = 16.dp, vertical = 12.dp)) {
        Row(verticalAlignment = androidx.compose.ui.Alignment.CenterVertically) {
            // Een besloten album krijgt een slotje voor de naam.
            if (album.besloten) {
                Icon(
                    Icons.Filled.Lock,
                    contentDescription = "Besloten album",
                    modifier = Modifier.size(16.dp),
                    tint = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            Text(
                album.naam,
                fontSize = 19.sp,
                fontWeight = FontWeight.SemiBold,
                modifier = Modifier.weight(1f).padding(start = if (album.besloten) 6.dp else 0.dp),
            )
            // Edit and delete are offered only when magAlbumBeheren accepts this album for the
            // current member id and role. Deleting only raises the confirmation flag in the
            // caller.
            if (magAlbumBeheren(album, currentMemberId, role)) {
                IconButton(onClick = onBewerken) { AlbumBewerkenIcoon() }
                IconButton(onClick = onVerwijderen) { AlbumVerwijderenIcoon() }
            }
        }
        // De ondertitel toont het actuele aantal leden in plaats van dat van het album.
        Text(
            albumOndertitel(album.copy(aantalLeden = aantalLeden), albumDatumTekst(album.datum)),
            fontSize = 12.sp,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        Text(
            "Gemaakt door ${album.aangemaaktDoorNaam}",
            fontSize = 12.sp,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        // The description line appears only when omschrijving is not null.
        album.omschrijving?.let { Text(it, fontSize = 13.sp, modifier = Modifier.padding(top = 8.dp)) }

        Row(
            modifier = Modifier.padding(top = 12.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = androidx.compose.ui.Alignment.Top,
        ) {
            // Disabled while bezig is true, so the sheet cannot be opened during a running members
            // action. The label shows the loaded count, for example "Leden (5)".
            OutlinedButton(onClick = onLedenClick, enabled = !bezig) {
                Text("Leden (${aantalLeden})", fontSize = 13.sp)
            }

            // Meedoen kan hier alleen bij een open album waar je nog geen lid van bent.
            if (!album.lid && !album.besloten) {
                // Joining from the header sends true. Leaving is only possible from the members
                // sheet.
                Button(onClick = { onZetLidmaatschap(true) }, enabled = !bezig) {
                    AlbumKopDoeMeeLabel()
                }
            }
        }
    }
}

/** Foto's kiezen en versturen, met een bijschrift en de keuze of de locatie meegaat. */
@Composable
private fun UploadVeld(
    uiState: AlbumDetailUiState,
    onKiezen: () -> Unit,
    onVerwijderKeuze: (AlbumFotoKeuze) -> Unit,
    onBijschriftWijzigen: (String) -> Unit,
    onLocatieDelen: (Boolean) -> Unit,
    onVersturen: () -> Unit,
) {
    // Vertical order: location switch, then the chosen files and caption when there are any, then
    // either the upload progress or the choose and send buttons.
    Column(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp).padding(bottom = 12.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Row(verticalAlignment = androidx.compose.ui.Alignment.CenterVertically) {
            Column(modifier = Modifier.weight(1f)) {
                Text("Locatie meesturen", fontSize = 13.5.sp)
                Text(
                    "Alle cameragegevens gaan eruit. Alleen de plek waar de foto " +
                        "genomen is blijft bewaard als dit aan staat.",
                    fontSize = 11.sp,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            // Locked while uploading, so the location setting cannot change while the current
            // batch is being sent.
            Switch(
                checked = uiState.deelLocatie,
                onCheckedChange = onLocatieDelen,
                enabled = !uiState.isUploading,
            )
        }

        // The chosen-file list and the caption field appear only once at least one photo has been
        // chosen.
        if (uiState.keuzes.isNotEmpty()) {
            Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                uiState.keuzes.forEach { keuze ->
                    Row(
                        modifier =
                            Modifier.fillMaxWidth()
                                .background(
                                    MaterialTheme.colorScheme.surfaceVariant,
                                    RoundedCornerShape(10.dp),
                                )
                                .padding(start = 12.dp, top = 4.dp, end = 4.dp, bottom = 4.dp),
                        verticalAlignment = androidx.compose.ui.Alignment.CenterVertically,
                    ) {
                        // Long file names are cut to one line with an ellipsis, so the remove
                        // button keeps its place at the end.
                        Text(
                            keuze.naam,
                            fontSize = 12.5.sp,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                            modifier = Modifier.weight(1f),
                        )
                        // Remove buttons disappear during an upload, so the batch being sent
                        // cannot be changed halfway.
                        if (!uiState.isUploading) {
                            IconButton(
                                onClick = { onVerwijderKeuze(keuze) },
                                modifier = Modifier.size(32.dp),
                            ) {
                                Icon(
                                    Icons.Filled.Close,
                                    contentDescription = "${keuze.naam} weghalen",
                                    modifier = Modifier.size(16.dp),
                                )
                            }
                        }
                    }
                }
            }

            // Het bijschrift geldt voor elke foto die je ditmaal meestuurt.
            OutlinedTextField(
                value = uiState.bijschrift,
                onValueChange = onBijschriftWijzigen,
                label = { AlbumBijschriftLabel() },
                supportingText = { AlbumBijschriftHulptekst() },
                singleLine = true,
                enabled = !uiState.isUploading,
                modifier = Modifier.fillMaxWidth(),
            )
        }

        // During an upload the progress indicator and label replace both buttons. A null
        // uploadLabel is shown as empty text.
        if (uiState.isUploading) {
            Row(verticalAlignment = androidx.compose.ui.Alignment.CenterVertically) {
                TransferProgressIndicator(
                    uiState.uploadVoortgang,
                    size = 16.dp,
                )
                Text(uiState.uploadLabel.orEmpty(), fontSize = 12.5.sp, modifier = Modifier.padding(start = 8.dp))
            }
        } else {
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = androidx.compose.ui.Alignment.Top,
            ) {
                OutlinedButton(
                    onClick = onKiezen,
                    modifier = Modifier.weight(1f),
                ) {
                    AlbumKiezenLabel()
                }
                // Send appears only when something has been chosen, with the count in its label:
                // four chosen photos give "Versturen (4)". Without a choice, the choose button
                // fills the row alone.
                if (uiState.keuzes.isNotEmpty()) {
                    Button(onClick = onVersturen, modifier = Modifier.weight(1f)) {
                        Text("Versturen (${uiState.keuzes.size})", fontSize = 13.sp)
                    }
                }
            }
        }
    }
}

/**
 * Shows one square photo tile. aspectRatio(1f) makes the grid cell's width set its height, and the
 * thumbnail URL is made absolute before loading. The image is cropped to fill the square, and the
 * caption serves as its content description.
 */
@Composable
fun FotoTegel(
    foto: AlbumFotoOut,
    onClick: () -> Unit,
) {
    Box(
        modifier =
            Modifier.aspectRatio(1f)
                .clip(RoundedCornerShape(6.dp))
                .background(MaterialTheme.colorScheme.surfaceVariant)
                .clickable(onClick = onClick),
        contentAlignment = androidx.compose.ui.Alignment.TopStart,
    ) {
        StatusAsyncImage(
            model = absoluteUrl(foto.miniatuurUrl),
            contentDescription = foto.bijschrift,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop,
        )
    }
}

/**
 * Wie er meedoen met dit album: de lijst, leden toevoegen of verwijderen als
 * je dat mag, en zelf meedoen of weggaan.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun AlbumLedenSheet(
    state: AlbumDetailUiState,
    album: AlbumOut,
    currentMemberId: Int,
    role: String,
    onToevoegen: (Int) -> Unit,
    onVerwijderen: (Int) -> Unit,
    onZetLidmaatschap: (Boolean) -> Unit,
    onDismiss: () -> Unit,
) {
    // Kept inside the sheet, so the add row starts hidden again each time the sheet is reopened.
    var toonToevoegen by remember { mutableStateOf(false) }
    // Whether members can be added depends only on the besloten and lid flags. Whether they can be
    // removed also takes the current member id and role into account.
    val magToevoegen = magAlbumLedenToevoegen(album.besloten, album.lid)
    val magVerwijderen = magAlbumLedenVerwijderen(album, currentMemberId, role)

    ModalBottomSheet(onDismissRequest = onDismiss) {
        Column(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp).padding(bottom = 24.dp),
        ) {
            Text(
                if (album.besloten) "🔒 Leden" else "Leden",
                fontSize = 17.sp,
                fontWeight = FontWeight.SemiBold,
            )
            Text(
                if (album.besloten) {
                    "Dit album is besloten: alleen deze mensen zien het staan."
                } else {
                    "Deze mensen doen mee, dus het staat in hún lijst. Iedereen kan dit " +
                        "album verder gewoon bekijken en vullen, ook wie hier niet staat."
                },
                fontSize = 12.sp,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                modifier = Modifier.padding(top = 4.dp, bottom = 12.dp),
            )

            if (state.leden.isEmpty()) {
                Text(
                    "Niemand doet hier nog aan mee.",
                    fontSize = 13.sp,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    modifier = Modifier.padding(vertical = 16.dp),
                )
            } else {
                // The list is capped at 300dp, so the add and join or leave buttons below stay
                // reachable with many members. Rows are keyed by memberId.
                LazyColumn(modifier = Modifier.heightIn(max = 300.dp)) {
                    items(state.leden, key = { it.memberId }) { lid ->
                        AlbumLidRij(lid, currentMemberId, magVerwijderen, state, onVerwijderen)
                    }
                }
            }

            // The button switches the add row on and off. It is disabled while a members action is
            // running.
            if (magToevoegen) {
                OutlinedButton(
                    onClick = { toonToevoegen = !toonToevoegen },
                    enabled = !state.bezig,
                    modifier = Modifier.padding(top = 8.dp),
                ) {
                    AlbumToevoegenKnopLabel()
                }

                // Alleen wie nog niet in de lijst staat, kan erbij gezet worden.
                if (toonToevoegen) {
                    // Candidates are alleLeden minus current members, matched on id. With members
                    // 1 and 3 and alleLeden 1, 2 and 3, only 2 is offered. An empty alleLeden also
                    // leads to the "Iedereen doet al mee." text.
                    val ledenIds = state.leden.map { it.memberId }.toSet()
                    val beschikbaar = state.alleLeden.filter { it.id !in ledenIds }
                    if (beschikbaar.isEmpty()) {
                        Text(
                            "Iedereen doet al mee.",
                            fontSize = 12.5.sp,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            modifier = Modifier.padding(top = 8.dp),
                        )
                    } else {
                        // Candidates scroll horizontally, keyed by member id.
                        LazyRow(
                            modifier = Modifier.padding(top = 10.dp),
                            horizontalArrangement = Arrangement.spacedBy(12.dp),
                        ) {
                            items(beschikbaar, key = { it.id }) { lid ->
                                AlbumToevoegenRij(lid, state, onToevoegen, toonToevoegen)
                            }
                        }
                    }
                }
            }

            // Members can always leave. Non-members can join only an open album, so a non-member
            // of a closed album sees neither button.
            if (album.lid) {
                TextButton(
                    onClick = { onZetLidmaatschap(false) },
                    enabled = !state.bezig,
                    modifier = Modifier.padding(top = 8.dp),
                ) {
                    AlbumVerlatenLabel()
                }
            } else if (!album.besloten) {
                Button(
                    onClick = { onZetLidmaatschap(true) },
                    enabled = !state.bezig,
                    modifier = Modifier.padding(top = 8.dp),
                ) {
                    AlbumDoeMeeLabel()
                }
            }
        }
    }
}

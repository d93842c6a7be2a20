package nl.wellevik.kampvuur.ui.location

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.drawable.BitmapDrawable
import android.os.Handler
import android.os.Looper
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import nl.wellevik.kampvuur.R
import nl.wellevik.kampvuur.data.kaart.KaartBestemming
import nl.wellevik.kampvuur.data.kaart.KaartLagen
import nl.wellevik.kampvuur.data.plaatsen.PlaatsenApi
import nl.wellevik.kampvuur.ui.common.MemberAvatar
import nl.wellevik.kampvuur.ui.common.PlaatsZoekDialog
import nl.wellevik.kampvuur.ui.common.media.MediaBron
import nl.wellevik.kampvuur.ui.common.media.MediaKijker
import nl.wellevik.kampvuur.ui.common.media.MediaKijkerItem
import nl.wellevik.kampvuur.ui.common.media.MediaSoort
import nl.wellevik.kampvuur.data.util.absoluteUrl
import nl.wellevik.kampvuur.data.util.formatShortDateTime
import nl.wellevik.kampvuur.ui.kaart.FotoKaartje
import nl.wellevik.kampvuur.ui.kaart.KaartFilterBalk
import nl.wellevik.kampvuur.ui.kaart.PlekInvulPaneel
import nl.wellevik.kampvuur.ui.kaart.PlekKaartje
import nl.wellevik.kampvuur.ui.kaart.PlekkenlijstSheet
import nl.wellevik.kampvuur.ui.kaart.bouwPlekPin
import nl.wellevik.kampvuur.ui.common.OfflineBanner
import okhttp3.OkHttpClient
import org.osmdroid.config.Configuration
import org.osmdroid.events.MapEventsReceiver
import org.osmdroid.tileprovider.tilesource.TileSourceFactory
import org.osmdroid.util.GeoPoint
import org.osmdroid.views.MapView
import org.osmdroid.views.overlay.MapEventsOverlay
import org.osmdroid.views.overlay.Marker

/**
 * De kaart: leden (Live), foto's/herinneringen en plekken als pins, de laagfilters, het
 * ledenpaneel en de kaartjes. Lang drukken op de kaart prikt een nieuwe plek.
 */
@Composable
fun LocationScreen(
    vm: LocationViewModel,
    ownAvatarUrl: String?,
    isOnline: Boolean,
    snackbar: SnackbarHostState,
    modifier: Modifier = Modifier,
    onOpenBestemming: (KaartBestemming) -> Unit,
    plaatsenApi: PlaatsenApi,
    okHttpClient: OkHttpClient,
) {
    val state by vm.uiState.collectAsState()
    val context = LocalContext.current
    val density = LocalDensity.current
    val kaartDoel = remember { mutableStateOf<Triple<Double, Double, Int>?>(null) }
    var zoekOpen by remember { mutableStateOf(false) }
    var fotoOpen by remember { mutableStateOf<String?>(null) }
    val enabler = rememberSharingEnabler(vm)
    val positieToestemming = rememberLauncherForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { uitkomst ->
        if (uitkomst.values.any { it }) vm.onWaarIkNuBen() else vm.onToestemmingGeweigerd()
    }
    LaunchedEffect(vm) { vm.events.collect(LocationScreenCollector(snackbar, kaartDoel)) }

    val mapView = remember {
        Configuration.getInstance().userAgentValue = context.packageName
        MapView(context).apply {
            setTileSource(TileSourceFactory.MAPNIK)
            setMultiTouchControls(true)
            controller.setZoom(12.0)
            controller.setCenter(GeoPoint(52.1, 5.1))
        }
    }
    val kaartMidden = remember(mapView) { KaartMidden().apply { midden = { mapView.mapCenter.let { it.latitude to it.longitude } } } }
    val lifecycleOwner = LocalLifecycleOwner.current
    DisposableEffect(lifecycleOwner, mapView) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) mapView.onResume()
            if (event == Lifecycle.Event.ON_PAUSE) mapView.onPause()
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        LocationScreenObserverDispose(lifecycleOwner, observer, mapView)
    }
    // Pins worden herbouwd bij elke toestandswijziging, en na zoomen volgens de planner.
    val planner = remember { PinHerbouwPlanner(PinHerbouwDrempelZoom, PinHerbouwMaxScheefMs) }
    val handler = remember { Handler(Looper.getMainLooper()) }
    val herbouw = remember { mutableStateOf(Runnable {}) }
    herbouw.value = Runnable {
        zetPins(mapView, state, density, vm, onFoto = { vm.onFotoGekozen(it) })
        planner.herbouwd(mapView.zoomLevelDouble, System.currentTimeMillis())
    }
    DisposableEffect(mapView) {
        val runnable = Runnable { herbouw.value.run() }
        val listener = LocationScreenListener(planner, mapView, handler, runnable)
        mapView.addMapListener(listener)
        LocationScreenListenerDispose(handler, runnable, mapView, listener)
    }
    LaunchedEffect(kaartDoel.value) {
        kaartDoel.value?.let { (lat, lng, _) -> mapView.controller.animateTo(GeoPoint(lat, lng)) }
    }

    Column(modifier.fillMaxSize()) {
        if (!isOnline) OfflineBanner()
        state.sharingProblem?.let { probleem ->
            Text(
                when (probleem) {
                    is SharingProblem.OtherDevice -> probleem.deviceLabel
                        ?.let { stringResource(R.string.kaart_ander_apparaat_met_label, it) }
                        ?: stringResource(R.string.kaart_ander_apparaat)
                    is SharingProblem.Failure -> stringResource(R.string.kaart_doorgifte_mislukt) + ": " + probleem.reason
                },
                Modifier.fillMaxWidth().background(MaterialTheme.colorScheme.errorContainer).padding(8.dp),
            )
        }
        KaartFilterBalk(state.filters, vm::onFilterWissel, lagen = state.beschikbareLagen)
        Box(Modifier.weight(1f).fillMaxWidth()) {
            AndroidView(factory = { mapView }, modifier = Modifier.fillMaxSize(), update = { herbouw.value.run() })
            Row(Modifier.align(Alignment.TopEnd).padding(8.dp), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                OutlinedButton(onClick = {
                    val lat = state.myStatus.latitude
                    val lng = state.myStatus.longitude
                    if (lat != null && lng != null) mapView.controller.animateTo(GeoPoint(lat, lng))
                }) { Text(stringResource(R.string.kaart_knop_naar_mij)) }
                OutlinedButton(onClick = { vm.onPlekkenlijst(true) }) { Text("Plekken") }
            }
            Column(Modifier.align(Alignment.BottomCenter).fillMaxWidth()) {
                state.gekozenFoto?.let { foto ->
                    FotoKaartje(foto, onOpen = { fotoOpen = foto.sleutel }, onGaNaar = onOpenBestemming, onSluit = vm::onKaartjeGesloten)
                }
                state.gekozenPlek?.let { plek ->
                    PlekKaartje(plek, onWijzig = { vm.onStartWijzigen(plek) }, onVerwijder = { vm.onPlekVerwijderen(plek.id) }, onSluit = vm::onKaartjeGesloten)
                }
                state.selectedMember?.let { lid ->
                    PanelRow(lid.avatarUrl, lid.name, lid.placeLabel, lid.updatedAt, lid.lastSeenAt, lid.stale, onClick = vm::onChosenCardDismissed)
                }
                state.concept?.let { concept ->
                    PlekInvulPaneel(
                        concept = concept,
                        toonZoekKnop = true,
                        onNaam = vm::onConceptNaam,
                        onNotitie = vm::onConceptNotitie,
                        onWaarIkNuBen = LocationScreenWaarIkNuBen(context, vm, positieToestemming),
                        onZoek = { zoekOpen = true },
                        onOpslaan = vm::onConceptOpslaan,
                        onAnnuleer = vm::onConceptAnnuleren,
                    )
                }
            }
        }
        LedenPaneel(state, ownAvatarUrl, vm, onDeel = { enabler.request(nl.wellevik.kampvuur.network.dto.LocationMode.ALWAYS) })
    }

    if (state.plekkenlijstOpen) {
        PlekkenlijstSheet(
            plekken = state.plekken,
            mislukt = state.plekkenMislukt,
            onKies = vm::onPlekGekozen,
            onNieuw = {
                vm.onPlekkenlijst(false)
                kaartMidden.midden()?.let { (lat, lon) -> vm.onStartPinnen(lat, lon) }
            },
            onSluit = { vm.onPlekkenlijst(false) },
        )
    }
    if (zoekOpen) {
        PlaatsZoekDialog(
            api = plaatsenApi,
            startWaarde = state.concept?.naam.orEmpty(),
            onGekozen = { plaats ->
                zoekOpen = false
                vm.onPlaatsGekozen(plaats)
            },
            onSluit = { zoekOpen = false },
        )
    }
    fotoOpen?.let { sleutel ->
        val fotos = state.zichtbareFotos
        MediaKijker(
            items = fotos.map {
                MediaKijkerItem(MediaBron.Web(absoluteUrl(it.fotoUrl)), MediaSoort.AFBEELDING, titel = it.bijschrift, ondertitel = it.doorNaam)
            },
            okHttpClient = okHttpClient,
            onDismiss = { fotoOpen = null },
            startIndex = fotos.indexOfFirst { it.sleutel == sleutel }.coerceAtLeast(0),
        )
    }
    enabler.Sheets()
}

/** Ledenpaneel onderaan: de kop met het aantal, en opengeklapt de eigen rij en de leden. */
@Composable
private fun LedenPaneel(state: LocationUiState, ownAvatarUrl: String?, vm: LocationViewModel, onDeel: () -> Unit) {
    val leden = state.zichtbareLeden
    Column(Modifier.fillMaxWidth().height(panelHeightFor(leden.size + 1, state.panelOpen).dp)) {
        Row(
            Modifier.fillMaxWidth().clickable(onClick = vm::onPanelToggle).padding(horizontal = 16.dp, vertical = 12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            MemberAvatar(ownAvatarUrl, stringResource(R.string.kaart_jij), 24.dp)
            Text(
                "${stringResource(R.string.kaart_paneel_kop)} · ${leden.size}/${state.groupSize}",
                Modifier.weight(1f).padding(start = 8.dp),
                style = MaterialTheme.typography.titleSmall,
            )
            Text(stringResource(if (state.panelOpen) R.string.kaart_paneel_sluit else R.string.kaart_paneel_toon))
        }
        if (state.panelOpen) {
            LazyColumn {
                item {
                    if (state.myStatus.enabled) {
                        with(MyLocationRowContent(state.myPlaceLabel, state.myStatus.updatedAt, state.myStatus.lastSeenAt)) { Content() }
                    } else {
                        TextButton(onClick = onDeel, modifier = Modifier.padding(horizontal = 8.dp)) {
                            Text(stringResource(R.string.kaart_leeg_actie))
                        }
                    }
                }
                if (leden.isEmpty()) item { Text(stringResource(R.string.kaart_leeg), Modifier.padding(16.dp)) }
                items(leden, key = { it.memberId }) { lid ->
                    PanelRow(lid.avatarUrl, lid.name, lid.placeLabel, lid.updatedAt, lid.lastSeenAt, lid.stale, onClick = { vm.onMemberSelected(lid.memberId) })
                }
            }
        }
    }
}

/** Eén rij in het ledenpaneel: avatar, naam, plaats en "hier sinds"/"bijgewerkt". */
@Composable
internal fun PanelRow(
    avatarUrl: String?,
    full: String,
    placeLabel: String?,
    updatedAt: String?,
    lastSeenAt: String?,
    stale: Boolean,
    onClick: (() -> Unit)?,
) {
    Row(
        Modifier.fillMaxWidth().height(PanelRowHeightDp.dp)
            .then(if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier)
            .padding(horizontal = 16.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        MemberAvatar(avatarUrl, full, 32.dp)
        Column(Modifier.weight(1f).padding(start = 10.dp)) {
            Text(full, style = MaterialTheme.typography.bodyLarge)
            val tijd = if (stale) lastSeenAt ?: updatedAt else updatedAt
            val regel = listOfNotNull(
                placeLabel,
                tijd?.let {
                    stringResource(if (stale) R.string.kaart_hier_sinds else R.string.kaart_bijgewerkt, formatShortDateTime(it))
                },
            ).joinToString(" · ")
            if (regel.isNotEmpty()) {
                Text(
                    regel,
                    style = MaterialTheme.typography.bodySmall,
                    color = if (stale) MaterialTheme.colorScheme.outline else MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        }
    }
}

/** Zet alle pins opnieuw: leden, foto's, plekken en het concept (sleepbaar). */
private fun zetPins(
    mapView: MapView,
    state: LocationUiState,
    density: androidx.compose.ui.unit.Density,
    vm: LocationViewModel,
    onFoto: (String) -> Unit,
) {
    val ctx = mapView.context
    mapView.overlays.clear()
    mapView.overlays.add(
        MapEventsOverlay(object : MapEventsReceiver {
            override fun singleTapConfirmedHelper(p: GeoPoint): Boolean = false
            override fun longPressHelper(p: GeoPoint): Boolean {
                StartPinningHandler(vm).invoke(p.latitude, p.longitude)
                return true
            }
        }),
    )
    state.zichtbareLeden.forEach { lid ->
        mapView.overlays.add(
            Marker(mapView).apply {
                position = GeoPoint(lid.latitude, lid.longitude)
                title = lid.name
                setOnMarkerClickListener { _, _ ->
                    vm.onMemberSelected(lid.memberId)
                    true
                }
            },
        )
    }
    state.zichtbareFotos.forEach { foto ->
        mapView.overlays.add(
            Marker(mapView).apply {
                position = GeoPoint(foto.latitude, foto.longitude)
                title = foto.bijschrift ?: KaartLagen.laagVan(foto).name
                setOnMarkerClickListener { _, _ ->
                    onFoto(foto.sleutel)
                    true
                }
            },
        )
    }
    state.zichtbarePlekken.forEach { plek ->
        mapView.overlays.add(
            Marker(mapView).apply {
                position = GeoPoint(plek.latitude, plek.longitude)
                icon = BitmapDrawable(ctx.resources, bouwPlekPin(plek.naam, plek.id == state.gekozenPlekId, false, density))
                setOnMarkerClickListener { _, _ ->
                    vm.onPlekGekozen(plek.id)
                    true
                }
            },
        )
    }
    state.concept?.let { concept ->
        mapView.overlays.add(
            Marker(mapView).apply {
                position = GeoPoint(concept.latitude, concept.longitude)
                icon = BitmapDrawable(ctx.resources, bouwPlekPin(concept.naam, false, true, density))
                isDraggable = true
                setOnMarkerDragListener(object : Marker.OnMarkerDragListener {
                    override fun onMarkerDrag(marker: Marker) = Unit
                    override fun onMarkerDragStart(marker: Marker) = Unit
                    override fun onMarkerDragEnd(marker: Marker) {
                        PinMovedHandler(vm).invoke(marker.position.latitude, marker.position.longitude)
                    }
                })
            },
        )
    }
    mapView.invalidate()
}

/**
 * Bij zoomen/schuiven: de planner beslist of de pins nu, straks (na [PinHerbouwRustMs]) of niet
 * opnieuw gebouwd worden.
 */
internal fun opKaartEvent(planner: PinHerbouwPlanner, mapView: MapView, handler: Handler, herbouw: Runnable) {
    when (planner.beoordeel(mapView.zoomLevelDouble, System.currentTimeMillis())) {
        PinHerbouw.NU -> {
            handler.removeCallbacks(herbouw)
            herbouw.run()
        }
        PinHerbouw.UITSTELLEN -> {
            handler.removeCallbacks(herbouw)
            handler.postDelayed(herbouw, PinHerbouwRustMs)
        }
        PinHerbouw.GEEN -> Unit
    }
}

/** "Waar ik nu ben": met locatietoestemming meteen bepalen, anders eerst toestemming vragen. */
internal fun waarIkNuBen(
    context: Context,
    viewModel: LocationViewModel,
    positieToestemming: ManagedActivityResultLauncher<Array<String>, Map<String, Boolean>>,
) {
    val heeft = listOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        .any { ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED }
    if (heeft) {
        viewModel.onWaarIkNuBen()
    } else {
        positieToestemming.launch(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION))
    }
}

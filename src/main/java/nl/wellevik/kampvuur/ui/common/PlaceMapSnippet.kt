package nl.wellevik.kampvuur.ui.common

import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Directions
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import nl.wellevik.kampvuur.R
import org.osmdroid.tileprovider.tilesource.TileSourceFactory
import org.osmdroid.util.GeoPoint
import org.osmdroid.views.CustomZoomButtonsController
import org.osmdroid.views.MapView

/** Klein, stilstaand kaartje rond een plek, met [pin] in het midden. */
@Composable
fun PlaceMapSnippet(latitude: Double, longitude: Double, modifier: Modifier = Modifier, pin: @Composable () -> Unit) {
    val context = LocalContext.current
    val kaart = remember {
        MapView(context).apply {
            setTileSource(TileSourceFactory.MAPNIK)
            zoomController.setVisibility(CustomZoomButtonsController.Visibility.NEVER)
            setMultiTouchControls(false)
            // Touches are swallowed, so the snippet stays put and the screen around it scrolls.
            setOnTouchListener { _, _ -> true }
            controller.setZoom(15.0)
        }
    }
    DisposableEffect(kaart) { onDispose { kaart.onDetach() } }
    Box(modifier.fillMaxWidth().height(140.dp), contentAlignment = Alignment.Center) {
        AndroidView(
            factory = { kaart },
            update = { it.controller.setCenter(GeoPoint(latitude, longitude)) },
            modifier = Modifier.matchParentSize(),
        )
        pin()
    }
}

/** Speld met een icoon en een label, bedoeld voor midden op een [PlaceMapSnippet]. */
@Composable
fun PlacePin(label: String, icon: @Composable () -> Unit) {
    Row(
        Modifier
            .background(MaterialTheme.colorScheme.primary, RoundedCornerShape(999.dp))
            .padding(horizontal = 10.dp, vertical = 5.dp),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(Modifier.size(16.dp), contentAlignment = Alignment.Center) { icon() }
        Text(label, color = MaterialTheme.colorScheme.onPrimary, fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
    }
}

/** Opent de route naar deze plek in een kaart-app; zonder coördinaten of kaart-app staat hij uit. */
@Composable
fun RouteButton(latitude: Double?, longitude: Double?, modifier: Modifier = Modifier) {
    val context = LocalContext.current
    // Only offered when there are coordinates and an app that can handle the geo: intent.
    val intent = remember(latitude, longitude) {
        if (latitude == null || longitude == null) null
        else Intent(Intent.ACTION_VIEW, Uri.parse("geo:$latitude,$longitude?q=$latitude,$longitude"))
            .takeIf { it.resolveActivity(context.packageManager) != null }
    }
    OutlinedButton(
        onClick = { intent?.let(context::startActivity) },
        enabled = intent != null,
        modifier = modifier,
    ) {
        Icon(Icons.Filled.Directions, contentDescription = null, modifier = Modifier.size(16.dp))
        Text(stringResource(R.string.kaart_route), modifier = Modifier.padding(start = 6.dp))
    }
}

package nl.wellevik.kampvuur.ui.common.media

import android.net.Uri
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.viewinterop.AndroidView
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.util.UnstableApi
import androidx.media3.datasource.ByteArrayDataSource
import androidx.media3.datasource.DataSource
import androidx.media3.datasource.cache.CacheDataSource
import androidx.media3.datasource.okhttp.OkHttpDataSource
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import androidx.media3.ui.PlayerView
import nl.wellevik.kampvuur.data.media.VideoCache
import nl.wellevik.kampvuur.data.media.shouldCacheVideo
import okhttp3.OkHttpClient

/**
 * Speelt de video van een [item] af in een Media3-PlayerView met bedieningsknoppen.
 *
 * - Web-video's laden via OkHttp; is er een [cache] en mag de video gecachet worden, dan
 *   loopt dat via de app-cache.
 * - Video's in het geheugen worden rechtstreeks uit de bytes gelezen.
 * - Lukt het afspelen niet, dan valt het vlak terug op [MediaBestandVlak] met een melding.
 *
 * De ExoPlayer wordt per bron aangemaakt en bij vertrek uit de compositie vrijgegeven.
 * [autoplay] bepaalt of de video meteen begint te spelen.
 */
@OptIn(UnstableApi::class)
@Composable
fun MediaVideoVlak(
    item: MediaKijkerItem,
    okHttpClient: OkHttpClient,
    cache: VideoCache?,
    tikken: (() -> Unit)?,
    downloadVoortgang: Float?,
    modifier: Modifier = Modifier,
    autoplay: Boolean = true
) {
    val context = LocalContext.current
    val key = item.bron.sleutel()
    // The error is keyed like the player, so a new source starts without the old failure and shows
    // the player again.
    var fout by remember(key) { mutableStateOf<PlaybackException?>(null) }

    val player = remember(key) {
        val bron = item.bron
        val dataSourceFactory = when (bron) {
            // Web-video's laden via OkHttp, zo nodig met de app-cache ertussen.
            is MediaBron.Web -> {
                val upstream = OkHttpDataSource.Factory(okHttpClient)
                // The cache is only placed in front of OkHttp when one is given and
                // shouldCacheVideo accepts the item's byte count; otherwise every read goes
                // straight to the network.
                if (cache != null && shouldCacheVideo(item.bytes)) {
                    CacheDataSource.Factory()
                        .setCache(cache.cache)
                        .setUpstreamDataSourceFactory(upstream)
                        .setFlags(CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR)
                } else {
                    upstream
                }
            }
            is MediaBron.Geheugen -> DataSource.Factory { ByteArrayDataSource(bron.bytes) }
        }
        // Media3 needs a uri for every MediaItem, even when the data source reads from memory.
        val mediaUri = when (bron) {
            is MediaBron.Web -> bron.url
            // ByteArrayDataSource negeert de uri; dit adres is verzonnen.
            is MediaBron.Geheugen -> "bytes:///" + Uri.encode(item.naam ?: "video")
        }
        ExoPlayer.Builder(context)
            .setMediaSourceFactory(DefaultMediaSourceFactory(context).setDataSourceFactory(dataSourceFactory))
            .build().apply {
                setMediaItem(MediaItem.fromUri(mediaUri))
                // This is set before prepare, so playback starts as soon as the player is ready
                // only when autoplay is true.
                playWhenReady = autoplay
                prepare()
            }
    }
    // Adding the listener and releasing here ties the player's lifetime to this effect; when the
    // key changes, a new player is remembered and the old one is released in onDispose.
    DisposableEffect(player) {
        val luisteraar = object : Player.Listener {
            override fun onPlayerError(error: PlaybackException) {
                fout = error
            }
        }
        player.addListener(luisteraar)
        onDispose {
            player.removeListener(luisteraar)
            player.release()
        }
    }

    Box(modifier = modifier.fillMaxSize()) {
        // Once a playback error arrives, the PlayerView leaves the composition and the file view
        // with a message takes its place.
        if (fout == null) {
            AndroidView(
                factory = { ctx ->
                    PlayerView(ctx).apply {
                        // The factory runs once per AndroidView; update attaches the player again
                        // when the source changes.
                        this.player = player
                        useController = true
                        // A single item is played, so next and previous buttons have nothing to
                        // jump to.
                        setShowNextButton(false)
                        setShowPreviousButton(false)
                    }
                },
                update = { it.player = player },
                modifier = Modifier.fillMaxSize()
            )
        } else {
            MediaBestandVlak(
                item,
                tikken,
                downloadVoortgang,
                melding = "Deze video kan hier niet afgespeeld worden."
            )
        }
    }
}

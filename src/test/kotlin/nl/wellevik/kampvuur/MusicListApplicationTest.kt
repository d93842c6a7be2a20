package nl.wellevik.kampvuur

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import coil.decode.ImageDecoderDecoder
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The app as Android starts it: the application class from the manifest, with its whole container. */
@RunWith(RobolectricTestRunner::class)
class MusicListApplicationTest {

    @Test
    fun theManifestStartsTheRealAppAndItsImageLoaderMovesGifs() {
        // onCreate has built AppContainer (every repository and controller) and started LiveKit.
        val app = ApplicationProvider.getApplicationContext<Context>()
        // Robolectric builds the application class named in the manifest, so this check depends on
        // what the manifest names.
        assertTrue(app is MusicListApplication)

        val loader = (app as MusicListApplication).newImageLoader()
        // Only the presence of the ImageDecoderDecoder factory is checked, not an actual decoded
        // GIF.
        assertTrue(loader.components.decoderFactories.any { it is ImageDecoderDecoder.Factory })
    }
}

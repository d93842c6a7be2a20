package nl.wellevik.kampvuur.data.media

import android.os.Build
import coil.ImageLoader
import coil.decode.GifDecoder
import coil.decode.ImageDecoderDecoder

/**
 * Laat GIF's (en op Android 9+ ook geanimeerde WebP/HEIF) bewegen in plaats van alleen het eerste
 * beeld te tonen.
 */
fun ImageLoader.Builder.metBewegendeAfbeeldingen(): ImageLoader.Builder = components {
    add(if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) ImageDecoderDecoder.Factory() else GifDecoder.Factory())
}

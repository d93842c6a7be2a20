// Stand-in for media3-effect's androidx.media3.effect.Presentation: names the output height; the
// stand-in Transformer scales nothing.
package androidx.media3.effect

import androidx.media3.common.Effect

/** Resizes video frames to [height] pixels, keeping the aspect ratio. */
class Presentation private constructor(val height: Int) : Effect {
    companion object {
        @JvmStatic
        fun createForHeight(height: Int): Presentation = Presentation(height)
    }
}

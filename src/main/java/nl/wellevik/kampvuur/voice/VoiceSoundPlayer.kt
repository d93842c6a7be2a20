package nl.wellevik.kampvuur.voice

import android.content.Context
import android.media.AudioAttributes
import android.media.SoundPool
import nl.wellevik.kampvuur.R

/**
 * Korte geluidjes bij het binnenkomen en verlaten van een spraakkanaal, door jezelf of een ander.
 * De vier geluiden worden één keer vooraf geladen.
 */
class VoiceSoundPlayer(context: Context) {
    private val pool = SoundPool.Builder()
        .setMaxStreams(2)
        .setAudioAttributes(
            AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_ASSISTANCE_SONIFICATION)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build(),
        )
        .build()
    private val selfJoin = pool.load(context, R.raw.voice_self_join, 1)
    private val selfLeave = pool.load(context, R.raw.voice_self_leave, 1)
    private val otherJoin = pool.load(context, R.raw.voice_other_join, 1)
    private val otherLeave = pool.load(context, R.raw.voice_other_leave, 1)

    fun playSelfJoin() = play(selfJoin)

    fun playSelfLeave() = play(selfLeave)

    fun playOtherJoin() = play(otherJoin)

    fun playOtherLeave() = play(otherLeave)

    private fun play(soundId: Int) {
        pool.play(soundId, 1f, 1f, 1, 0, 1f)
    }
}

/*
 * Maps each media source to a Coil load model and to a key.
 */
@file:JvmName("MediaKijkerItemKt")

package nl.wellevik.kampvuur.ui.common.media

import java.nio.ByteBuffer

fun MediaBron.coilModel(): Any =
    when (this) {
        is MediaBron.Web -> url
        is MediaBron.Geheugen -> ByteBuffer.wrap(bytes)
    }

/**
 * Memory keys equal only the same array instance.
 */
fun MediaBron.sleutel(): Any =
    when (this) {
        is MediaBron.Web -> url
        is MediaBron.Geheugen -> bytes
    }

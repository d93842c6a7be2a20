/*
 * Serializable body with one nullable caption that has no default, so decoding fails when the
 * field is absent.
 */
package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class AlbumFotoPatchIn(val bijschrift: String?)

/*
 * Request body carrying one tag string, serialized under the key "tag".
 */
package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class AddTagRequest(val tag: String)

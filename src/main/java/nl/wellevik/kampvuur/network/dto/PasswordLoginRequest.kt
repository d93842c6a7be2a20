/*
 * Holds a username and password pair that kotlinx.serialization can encode and decode.
 */
package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class PasswordLoginRequest(val username: String, val password: String)

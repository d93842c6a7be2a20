/*
 * Pairs a display name with an optional avatar image address.
 */
package nl.wellevik.kampvuur.ui.common

data class AvatarPerson(val name: String, val avatarUrl: String? = null)

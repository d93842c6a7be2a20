/*
 * Defines the int DataStore key that holds the last seen release version.
 */
@file:JvmName("ReleaseNotesRepositoryKt")

package nl.wellevik.kampvuur.data.settings

import androidx.datastore.preferences.core.intPreferencesKey

internal val LAST_SEEN_VERSION_KEY = intPreferencesKey("release_notes_last_seen_version")

/*
 * Defines the theme preference key and a Context extension that opens the "settings" store through
 * VersleuteldeVoorkeuren.
 */
@file:JvmName("ThemeRepositoryKt")

package nl.wellevik.kampvuur.data.settings

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.stringPreferencesKey
import nl.wellevik.kampvuur.data.opslag.VersleuteldeVoorkeuren

/**
 * Holds ThemeMode constant names, written by setThemeMode.
 */
internal val THEME_MODE_KEY = stringPreferencesKey("theme_mode")

val Context.settingsDataStore: DataStore<Preferences>
    get() = VersleuteldeVoorkeuren.open(this, "settings")

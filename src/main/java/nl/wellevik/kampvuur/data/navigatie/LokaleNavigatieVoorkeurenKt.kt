/*
 * Declares the DataStore preference keys under which the navigation bar settings are kept locally,
 * plus a private separator constant.
 */
@file:JvmName("LokaleNavigatieVoorkeurenKt")

package nl.wellevik.kampvuur.data.navigatie

import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey

// Lokale bewaring van de navigatiebalk-voorkeuren in DataStore.

private const val SCHEIDING = "|"

internal val BALK_KEY = stringPreferencesKey("haard_balk_functie_ids")
internal val GEZIEN_KEY = stringPreferencesKey("haard_gezien_op")
/**
 * This is the only boolean key; the other three keys hold strings.
 */
internal val UITLEG_KEY = booleanPreferencesKey("haard_uitleg_getoond")
// Laatst gekozen functie-id.
internal val LAATSTE_FUNCTIE_KEY = stringPreferencesKey("haard_laatste_functie_id")

package nl.wellevik.kampvuur.network

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import nl.wellevik.kampvuur.data.opslag.VersleuteldeVoorkeuren

/** De versleutelde sessie-DataStore, waarin [SessionCookieJar] de sessiecookie bewaart. */
fun Context.getSessionDataStore(): DataStore<Preferences> = VersleuteldeVoorkeuren.open(this, "session")

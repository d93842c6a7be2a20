/*
 * Defines the boolean DataStore key that the notification prompt repository reads and writes.
 */
@file:JvmName("NotificationPermissionRepositoryKt")

package nl.wellevik.kampvuur.data.settings

import androidx.datastore.preferences.core.booleanPreferencesKey

internal val NOTIFICATIONS_PROMPTED_KEY = booleanPreferencesKey("notifications_permission_prompted")

/*
 * Lists the platform names that every confirmed announcement is sent to.
 */
@file:JvmName("AnnouncementViewModelKt")

package nl.wellevik.kampvuur.ui.admin

internal val ANNOUNCE_PLATFORMS = listOf("ios", "android", "web")

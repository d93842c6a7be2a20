@file:JvmName("AnnouncementUiStateKt")

package nl.wellevik.kampvuur.ui.admin

/** Maximale lengtes van de velden. */
const val ANNOUNCEMENT_TITLE_MAX = 60

/**
 * Both limits are enforced by rejecting longer input rather than truncating it.
 */
const val ANNOUNCEMENT_BODY_MAX = 180

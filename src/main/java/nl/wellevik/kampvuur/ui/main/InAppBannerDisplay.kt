package nl.wellevik.kampvuur.ui.main

import nl.wellevik.kampvuur.data.notifications.InAppNotification

/**
 * Wat de in-app-banner toont: de laatste melding en hoeveel er sinds de eerste nog bij kwamen
 * ("en N andere berichten").
 */
data class InAppBannerDisplay(val notification: InAppNotification, val extraCount: Int)

package nl.wellevik.kampvuur.ui.profile.settings

import nl.wellevik.kampvuur.network.dto.LocationMode

/**
 * A location mode together with the [label] and [explanation] text shown for it.
 */
internal data class LocationModeOption(
  val mode: LocationMode,
  val label: String,
  val explanation: String,
)

package nl.wellevik.kampvuur.ui.location

/**
 * Tijd- en zoomdrempels voor het herbouwen van de kaart-pins.
 */

/** Maximale tijd in ms dat de pins scheef mogen lopen voordat ze worden herbouwd. */
const val PinHerbouwMaxScheefMs = 350L

/** Rusttijd in ms voordat de pins worden herbouwd. */
const val PinHerbouwRustMs = 120L

/** Zoomverschil vanaf welk de pins worden herbouwd. */
const val PinHerbouwDrempelZoom = 0.02

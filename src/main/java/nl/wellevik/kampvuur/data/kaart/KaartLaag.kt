package nl.wellevik.kampvuur.data.kaart

/**
 * Een van de lagen waarmee de gebruiker de kaart filtert.
 */
enum class KaartLaag { LIVE, FOTOS, HERINNERINGEN, PLEKKEN }

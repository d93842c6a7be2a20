/*
 * Holds the editable fields of a Wi-Fi network form, plus its error text and saving flag.
 */
package nl.wellevik.kampvuur.ui.wifi

/**
 * The defaults describe an empty, visible WPA network.
 */
data class WifiFormulier(
    val bewerktId: Int? = null,   // null = nieuw aanmaken
    val label: String = "",
    val ssid: String = "",
    val wachtwoord: String = "",
    val security: String = "WPA",
    val hidden: Boolean = false,
    val fout: String? = null,
    val isOpslaan: Boolean = false,
)

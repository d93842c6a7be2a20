package nl.wellevik.kampvuur.data.wifi

import nl.wellevik.kampvuur.network.dto.WifiNetworkRequest

/** Uitkomst van [WifiRegels.naarRequest]: óf geldige invoer, óf een gebruikersfoutmelding
 *  voor een ongeldig formulier. */
sealed interface WifiInvoerUitkomst {
    /**
     * Carries the cleaned-up request, ready to send; trimmed name and SSID, password possibly
     * null.
     */
    data class Geldig(val request: WifiNetworkRequest) : WifiInvoerUitkomst
    /**
     * Holds only the first failed rule's message, shown to the user.
     */
    data class Ongeldig(val reden: String) : WifiInvoerUitkomst
}

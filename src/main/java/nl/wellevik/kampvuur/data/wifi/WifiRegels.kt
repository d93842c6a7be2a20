package nl.wellevik.kampvuur.data.wifi

import nl.wellevik.kampvuur.network.dto.WifiNetworkDto
import nl.wellevik.kampvuur.network.dto.WifiNetworkRequest

/**
 * Pure regels voor het Wi-Fi-blok.
 * Geen Android/UI-afhankelijkheden zodat dit direct unit-testbaar is.
 */
object WifiRegels {

    /** Mogelijke beveiligingswaarden; "nopass" staat voor een open netwerk. */
    val BEVEILIGINGEN: List<String> = listOf("WPA", "WEP", "nopass")

    /** Mens-leesbare naam voor een beveiligingswaarde (voor chips, etc.). */
    fun beveiligingLabel(waarde: String): String = when (waarde) {
        "WPA" -> "WPA/WPA2/WPA3"
        "WEP" -> "WEP (oud)"
        "nopass" -> "Open netwerk"
        else -> waarde
    }

    /** Maximale tekenlengtes voor het formulier. */
    const val MAX_LABEL = 60
    const val MAX_SSID = 64
    const val MAX_WACHTWOORD = 128

    /** De Wi-Fi-kaart is zichtbaar voor lid én admin, niet voor andere rollen.
     *  LAN-only-accounts zien niets. */
    fun magZien(role: String, isLanAccount: Boolean): Boolean {
        // Checked before the role, so a LAN account with role "admin" still sees nothing.
        if (isLanAccount) return false
        return role == "lid" || role == "admin"
    }

    /** Alleen de eigen netwerken zijn bewerkbaar. */
    fun magBewerken(netwerk: WifiNetworkDto, currentMemberId: Int): Boolean =
        netwerk.memberId == currentMemberId

    /**
     * Valideert het formulier en bouwt meteen het [WifiNetworkRequest]. Naam en netwerknaam
     * (SSID) zijn verplicht en hebben harde lengtegrenzen; een leeg wachtwoord is altijd
     * geldig, en bij `nopass` of een leeg wachtwoord wordt geen wachtwoord meegestuurd.
     */
    fun naarRequest(
        label: String,
        ssid: String,
        wachtwoord: String,
        security: String,
        hidden: Boolean,
    ): WifiInvoerUitkomst {
        // Trimming comes before the length checks, so "  Thuis  " counts as 5 characters and is
        // stored without the spaces.
        val l = label.trim()
        val s = ssid.trim()
        // Checks run top to bottom and stop at the first failure, so only one message is returned
        // even when several fields are invalid.
        return when {
            l.isEmpty() -> WifiInvoerUitkomst.Ongeldig(
                "Geef het netwerk een naam, bijvoorbeeld \"Bij Pim thuis\"."
            )
            l.length > MAX_LABEL ->
                WifiInvoerUitkomst.Ongeldig("De naam mag hoogstens $MAX_LABEL tekens hebben.")
            s.isEmpty() ->
                WifiInvoerUitkomst.Ongeldig("Vul de netwerknaam (SSID) in.")
            s.length > MAX_SSID ->
                WifiInvoerUitkomst.Ongeldig("De netwerknaam mag hoogstens $MAX_SSID tekens hebben.")
            // The password is not trimmed, so leading and trailing spaces count toward the limit
            // and are sent unchanged.
            wachtwoord.length > MAX_WACHTWOORD ->
                WifiInvoerUitkomst.Ongeldig("Het wachtwoord mag hoogstens $MAX_WACHTWOORD tekens hebben.")
            else -> {
                // The password is dropped for "nopass" even when one was typed, so an open network
                // never stores a leftover password.
                WifiInvoerUitkomst.Geldig(
                    WifiNetworkRequest(
                        label = l,
                        ssid = s,
                        password = if (security == "nopass" || wachtwoord.isEmpty()) null else wachtwoord,
                        security = security,
                        hidden = hidden,
                    )
                )
            }
        }
    }

    /** Zet een API-/netwerkfout om naar een nette status-melding. */
    fun foutmelding(statusCode: Int?, detail: String?): String = when (statusCode) {
        // A server-supplied detail takes priority; the fixed text is only a fallback for a
        // duplicate.
        409 -> detail ?: "Je hebt dit netwerk al toegevoegd."
        // Any detail is ignored here, so a permission refusal always shows the same message.
        403 -> "Je mag hier geen netwerken beheren."
        else -> detail ?: "Kon het netwerk niet opslaan."
    }

    /** Eigen netwerken eerst, daarna alfabetisch op naam. */
    fun gesorteerd(netwerken: List<WifiNetworkDto>, currentMemberId: Int): List<WifiNetworkDto> =
        netwerken.sortedWith(
            compareByDescending<WifiNetworkDto> { it.memberId == currentMemberId }
                .thenBy { it.label.lowercase() }
        )
}

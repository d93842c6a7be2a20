package nl.wellevik.kampvuur.ui.navigatie

/** Wie een functie mag zien. */
enum class Rolpoort {
    Iedereen,
    /** Niet voor gasten, en dus ook niet voor LAN-accounts. */
    NietVoorGasten,
    /** Alleen voor beheerders ("admin"), niet via een LAN-account. */
    AlleenBeheerder;

    /** Of de poort openstaat voor deze rol en accountsoort. */
    fun staatOpen(rol: String, isLanAccount: Boolean): Boolean = when (this) {
        Iedereen -> true
        NietVoorGasten -> rol != "gast" && !isLanAccount
        AlleenBeheerder -> rol == "admin" && !isLanAccount
    }
}

package nl.wellevik.kampvuur.data.chatzoeken

/**
 * Waar een zoektreffer gevonden is: in de tekst, een bijlagebestandsnaam,
 * een gedeelde link, een poll, of onbekend.
 */
enum class ZoekBron {
    /**
     * Each value maps to its own explanation line in ZoekTreffer.waaromRegel.
     */
    TEKST,
    BIJLAGE,
    LINK,
    POLL,
    ONBEKEND,
}

package nl.wellevik.kampvuur.deel

/** Waar een gedeelde bijlage heen mag: naar een kanaal, of privé naar één lid. */
sealed interface DeelDoel {
    /**
     * Data-class equality makes two Kanaal targets with the same id equal, which is what the
     * waiting-slot lookup compares on.
     */
    data class Kanaal(val kanaalId: Int) : DeelDoel
    data class Prive(val lidId: Int) : DeelDoel
}

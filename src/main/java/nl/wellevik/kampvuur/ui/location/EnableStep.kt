package nl.wellevik.kampvuur.ui.location

/**
 * Stappen van de stapsgewijze flow voor het inschakelen van locatie.
 *
 * Puur Kotlin, **geen** Android- of Compose-afhankelijkheden.
 */
enum class EnableStep {
    /** Alleen de modus instellen. */
    SET_MODE,

    /** Modus instellen, daarna om achtergrondlocatie vragen. */
    SET_MODE_THEN_ASK_BACKGROUND,

    /** Eerst om voorgrondlocatie vragen. */
    ASK_FOREGROUND_FIRST,
}

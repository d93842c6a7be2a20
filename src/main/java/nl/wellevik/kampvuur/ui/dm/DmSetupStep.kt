package nl.wellevik.kampvuur.ui.dm

/**
 * Stap in de versleuteling-onboarding.
 */
enum class DmSetupStep { LADEN, KIEZEN, AANMAKEN_TONEN, AANMAKEN_BEVESTIGEN, HERSTELLEN, KLAAR }

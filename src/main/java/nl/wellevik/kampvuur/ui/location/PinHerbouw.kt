package nl.wellevik.kampvuur.ui.location

/** Wat de kaartlaag moet doen met de pins bij zoomen. */
enum class PinHerbouw { GEEN, UITSTELLEN, NU }

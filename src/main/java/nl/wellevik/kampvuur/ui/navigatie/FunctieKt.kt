@file:JvmName("FunctieKt")

package nl.wellevik.kampvuur.ui.navigatie

import java.time.LocalDate

/** Uitbrengdatum voor functies die er al vanaf het begin waren. */
internal val BESTOND_AL = LocalDate.of(2026, 1, 1)

/** Alleen de functies waarvan de poort openstaat voor deze rol en dit account. */
fun zichtbareFuncties(rol: String, isLanAccount: Boolean): List<Functie> =
    Functie.entries.filter { it.poort.staatOpen(rol, isLanAccount) }

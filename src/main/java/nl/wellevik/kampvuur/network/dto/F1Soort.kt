/*
 * Groups four string constants, each value being its own name lowercased.
 */
package nl.wellevik.kampvuur.network.dto

object F1Soort {
    const val RACE = "race"
    const val SPRINT = "sprint"
    const val SPRINTKWALIFICATIE = "sprintkwalificatie"
    const val KWALIFICATIE = "kwalificatie"
}

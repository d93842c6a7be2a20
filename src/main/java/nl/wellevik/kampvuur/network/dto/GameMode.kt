/*
 * String constants naming two game modes: group and solo.
 */
package nl.wellevik.kampvuur.network.dto

object GameMode {
    const val GROUP = "group"
    const val SOLO = "solo"
}

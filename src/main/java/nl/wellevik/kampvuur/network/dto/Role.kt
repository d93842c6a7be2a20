/*
 * Groups three role names as compile-time string constants, which Kotlin inlines at each use site.
 */
package nl.wellevik.kampvuur.network.dto

object Role {
    const val ADMIN = "admin"
    const val LID = "lid"
    const val GAST = "gast"
}

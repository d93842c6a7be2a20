/*
 * Pairs an attachment's name with the reason its upload failed, collected in
 * WensenCreateEvent.Created.bijlageFouten.
 */
package nl.wellevik.kampvuur.ui.wensen

data class WensBijlageFout(val naam: String, val reden: String)

/*
 * Holds the editable state of a place, including busy flags for locating and saving.
 */
package nl.wellevik.kampvuur.ui.location

data class PlekConcept(
    val plekId: Int? = null,
    val naam: String = "",
    val notitie: String = "",
    val latitude: Double,
    val longitude: Double,
    val bezigMetPositie: Boolean = false,
    val bezigMetOpslaan: Boolean = false,
) {
    /**
     * Whitespace-only names also block saving.
     */
    val kanOpslaan: Boolean get() = naam.isNotBlank() && !bezigMetOpslaan
}

/*
 * Keeps every value in the public inhoud map, which tests read and fill directly, and counts only
 * schrijf calls in schrijfacties; a delete does not add to the count.
 */
package nl.wellevik.kampvuur.data.opslag

/** Test helper: a [LokaleTekstOpslag] in memory that counts its writes. */
class GeheugenOpslag : LokaleTekstOpslag {
    val inhoud = mutableMapOf<String, String>()
    var schrijfacties = 0
        private set

    override fun lees(sleutel: String): String? = inhoud[sleutel]

    override fun schrijf(sleutel: String, inhoud: String) {
        schrijfacties++
        this.inhoud[sleutel] = inhoud
    }

    override fun verwijder(sleutel: String) {
        inhoud.remove(sleutel)
    }

    override fun verwijderAlles() = inhoud.clear()
}

package nl.wellevik.kampvuur.data.navigatie

import kotlinx.coroutines.flow.Flow

/**
 * Every value is exposed as a Flow, so readers see changes made through the suspend setters.
 */
interface NavigatieVoorkeuren {
    /** Functie-id's die in de balk staan. */
    val balkIds: Flow<List<String>?>
    /** Laatste "gezien"-moment (epoch ms) per functie-id. */
    val gezienOp: Flow<Map<String, Long>>
    /** Is de uitleg al getoond? */
    val uitlegGetoond: Flow<Boolean>
    /** Laatst gekozen functie-id. */
    val laatsteFunctieId: Flow<String?>

    suspend fun zetBalkIds(ids: List<String>)
    suspend fun markeerGezien(functieId: String, opMillis: Long)
    suspend fun markeerUitlegGetoond()
    suspend fun zetLaatsteFunctieId(functieId: String)
}

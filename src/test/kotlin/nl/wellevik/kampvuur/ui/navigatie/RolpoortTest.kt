package nl.wellevik.kampvuur.ui.navigatie

import org.junit.Assert.assertEquals
import org.junit.Test

/** Role gates of the functions: what each role and account kind gets to see. */
class RolpoortTest {

    /**
     * The functions this role and account kind may not see, kept in enum order so the lists
     * compare directly.
     */
    private fun gesloten(rol: String, isLanAccount: Boolean) =
        Functie.entries - zichtbareFuncties(rol, isLanAccount).toSet()

    @Test
    fun gatesFollowRoleAndAccountKind() {
        // An admin sees everything, a member lacks only Beheer, and a guest also lacks Wensen.
        assertEquals(emptyList<Functie>(), gesloten("admin", false))
        assertEquals(listOf(Functie.Beheer), gesloten("lid", false))
        assertEquals(listOf(Functie.Wensen, Functie.Beheer), gesloten("gast", false))
        // A LAN account only passes the gates open to everyone, whatever its role.
        assertEquals(listOf(Functie.Wensen, Functie.Beheer), gesloten("admin", true))
    }
}

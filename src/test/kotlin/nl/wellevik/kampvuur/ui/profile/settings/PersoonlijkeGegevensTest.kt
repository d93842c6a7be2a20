/*
 * Calls the personal-details actions directly: SaveAddressAction, saveBirthdate and
 * clearBirthdate. They take MutableStates that play the form fields. The actions read and write
 * these states, so each step sees the fields the step before it left. The assertions check both
 * the states and backend.profiel.
 */
package nl.wellevik.kampvuur.ui.profile.settings

import androidx.compose.runtime.mutableStateOf
import kotlinx.coroutines.runBlocking
import nl.wellevik.kampvuur.backend.profiel
import nl.wellevik.kampvuur.network.dto.MemberDetailsOut
import nl.wellevik.kampvuur.ui.StandInApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Address and birthday through the actions the personal-details screen runs. */
@RunWith(RobolectricTestRunner::class)
class PersoonlijkeGegevensTest : StandInApp() {
    /**
     * The states are shared by every step of the test. saving starts true, so assertFalse proves
     * that the action reset it.
     */
    private val details = mutableStateOf<MemberDetailsOut?>(null)
    private val street = mutableStateOf("")
    private val postalCode = mutableStateOf("")
    private val city = mutableStateOf("")
    private val country = mutableStateOf("")
    private val note = mutableStateOf("")
    private val day = mutableStateOf<Int?>(null)
    private val month = mutableStateOf<Int?>(null)
    private val shareAge = mutableStateOf(false)
    private val year = mutableStateOf("")
    private val saving = mutableStateOf(true)
    private val error = mutableStateOf<String?>(null)

    /**
     * runBlocking returns only after the save and its state updates are done, so the assertions
     * that follow see the result.
     */
    private fun bewaarVerjaardag(d: Int, m: Int) = runBlocking {
        saveBirthdate(
            container.membersRepository, d, m, shareAge, year, saving, details,
            street, postalCode, city, country, note, day, month, error,
        )
    }

    @Test
    fun blankAddressFieldsAreLeftOutAndTheYearOnlyGoesWithSharedAge() {
        val anna = lid("Anna")
        street.value = "Dorpsstraat 1"
        // A city of only spaces is stored as null, while the street is kept.
        city.value = "  "
        runBlocking {
            SaveAddressAction(
                container.membersRepository, street, postalCode, city, country, note, saving,
                details, day, month, shareAge, year, error,
            ).run()
        }
        assertFalse(saving.value)
        assertNull(backend.profiel.adres[anna.id]!!.city)

        // shareAge is false, so year 1990 is not sent: the stored year is null and the year field
        // is emptied. 29 February is accepted.
        year.value = "1990"
        bewaarVerjaardag(29, 2)
        assertEquals(null, backend.profiel.verjaardag[anna.id]!!.year)
        assertEquals("", year.value)
        // Saving the birthday refreshes the fields without losing the address saved before.
        assertEquals("Dorpsstraat 1", street.value)

        shareAge.value = true
        year.value = "1990"
        // With shareAge true, year 1990 is stored and shareAge stays true.
        bewaarVerjaardag(12, 5)
        assertEquals(1990, backend.profiel.verjaardag[anna.id]!!.year)
        assertEquals(true, shareAge.value)

        // 31 April does not exist, so error is set and day keeps 12 from the save before.
        bewaarVerjaardag(31, 4)
        assertEquals("Die datum bestaat niet", error.value)
        assertEquals(12, day.value)

        // clearBirthdate removes the backend entry and sets day back to null.
        runBlocking {
            clearBirthdate(
                container.membersRepository, saving, details, street, postalCode, city, country, note,
                day, month, shareAge, year, error,
            )
        }
        assertNull(day.value)
        assertNull(backend.profiel.verjaardag[anna.id])
    }
}

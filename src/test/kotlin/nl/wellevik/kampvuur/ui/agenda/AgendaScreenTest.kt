/*
 * Renders AgendaScreen and NewEventSheet through SchermRegel and clicks through them as a user
 * would. The poll test builds AgendaViewModel from the container, creates a one-date poll,
 * switches to the PRIKKERS view and checks each click's effect in the ViewModel state. The sheet
 * test passes lambdas that record whether the sheet closed and which start it handed on.
 */
package nl.wellevik.kampvuur.ui.agenda

import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import java.time.LocalDate
import nl.wellevik.kampvuur.ui.SchermRegel
import nl.wellevik.kampvuur.ui.StandInApp
import nl.wellevik.kampvuur.ui.theme.MusicListTheme
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** AgendaScreen's date polls (the poll card votes, sets an option's time and closes the poll) and the new-event sheet. */
@RunWith(RobolectricTestRunner::class)
class AgendaScreenTest : StandInApp() {
    @get:Rule
    val compose = SchermRegel()

    @Test
    fun aPollIsVotedOnItsOptionTimeSetAndClosedFromItsCard() {
        val anna = lid("Anna")
        // Next year's date keeps the option in the future whatever day the test runs.
        val datum = "${LocalDate.now().year + 1}-03-07"
        val vm = with(container) {
            AgendaViewModel(agendaRepository, membersRepository, navStateRepository, f1Repository, appVoorgrond.actief)
        }
        wachtOp { !vm.uiState.value.isLoading }
        vm.onCreateDatePoll("Wanneer kamperen?", listOf(datum), emptyList())
        wachtOp { vm.uiState.value.datePolls.isNotEmpty() }
        vm.onSelectViewMode(AgendaViewMode.PRIKKERS)
        compose.toon {
            MusicListTheme {
                AgendaScreen(vm, anna.id, true, null, {}, {}, {}, {}, {}, { _, _ -> }, {})
            }
        }
        // Re-reads the current state on each call, so every check sees the latest option.
        fun optie() = vm.uiState.value.datePolls.single().options.single()
        val dag = optie().formattedDate()

        compose.onNodeWithText(dag).performClick()
        wachtOp { optie().availableMemberIds == listOf(anna.id) }
        compose.onNodeWithText("GESTEMD").assertExists()

        compose.onNodeWithContentDescription("Tijd van $dag aanpassen").performClick()
        compose.onNodeWithText("Opslaan").performClick()
        wachtOp { optie().startTime != null }
        // Saving the time dialog unchanged yields 19:00 to 23:00, the times the dialog starts
        // with.
        assertEquals("19:00" to "23:00", optie().startTime to optie().endTime)

        // Closing goes through the options menu, then Afsluiten, then Sluiten in the dialog that
        // follows.
        compose.onNodeWithContentDescription("Opties").performClick()
        compose.onNodeWithText("Afsluiten").performClick()
        compose.onNodeWithText("Sluiten").performClick()
        wachtOp { vm.uiState.value.datePolls.single().closedAt != null }
    }

    @Test
    fun theNewEventSheetHandsOnItsStartAndSlidesAway() {
        lid("Anna")
        var startsAt: String? = null
        var dicht = false
        compose.toon {
            MusicListTheme {
                NewEventSheet(container.plaatsenApi, null, emptyList(), LocalDate.of(2027, 6, 1), { dicht = true },
                    { _, start, _, _, _, _, _, _ -> startsAt = start }, null, { _, _ -> })
            }
        }
        // Without a title nothing happens.
        compose.onNodeWithText("Bewaren").performClick()
        // Lets the click settle before checking that the sheet neither closed nor handed on a
        // start.
        compose.waitForIdle()
        assertEquals(false to null, dicht to startsAt)
        compose.onNodeWithText("Titel").performTextInput("Kampvuur")
        compose.onNodeWithText("Bewaren").performClick()
        compose.waitForIdle()
        // The start is the given day, 1 June 2027, at 20:00, and saving closes the sheet.
        assertEquals(true to true, dicht to (startsAt?.startsWith("2027-06-01T20:00") == true))
    }
}

package nl.wellevik.kampvuur.ui

import android.content.Intent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import nl.wellevik.kampvuur.MainActivity
import org.junit.After
import org.junit.Rule
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController

/** The app as a user has it: [start] opens MainActivity against the stand-in server; it is closed after each test. */
abstract class StandInScherm : StandInApp() {
    @get:Rule
    val compose = createEmptyComposeRule()

    var scherm: ActivityController<MainActivity>? = null

    @After
    fun sluit() {
        // JUnit runs this before StandInApp's @After, so the activity is gone before the looper
        // drain and server close.
        scherm?.pause()?.stop()?.destroy()
    }

    /**
     * Substring match. True if any node contains the text.
     */
    fun zichtbaar(tekst: String) = compose.onAllNodesWithText(tekst, substring = true).fetchSemanticsNodes().isNotEmpty()

    fun start(intent: Intent = Intent(app, MainActivity::class.java)) {
        // A new call replaces the stored controller, so only the last started activity is closed.
        scherm = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
    }
}

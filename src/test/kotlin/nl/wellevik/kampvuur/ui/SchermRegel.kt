package nl.wellevik.kampvuur.ui

import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.Composable
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import org.junit.runner.Description
import org.junit.runners.model.Statement
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/**
 * A compose test rule that shows its content ([toon]) in a plain ComponentActivity built by
 * Robolectric: the manifest declares no test activity, so createComposeRule() cannot start one.
 *
 * Compose's AndroidUiDispatcher.Main lives for the whole JVM. When Robolectric drops a dispatch it
 * had posted to the main looper (it clears the looper between tests), the dispatcher never posts
 * again, global snapshot changes are never applied, and every later compose test fails with
 * "Compose did not get idle" (seen after a test that focused a text field). So each test ends with
 * its activity destroyed and the main looper drained.
 */
class SchermRegel(private val compose: ComposeTestRule = createEmptyComposeRule()) : ComposeTestRule by compose {
    /**
     * Stays null if a test never calls toon, and then there is nothing to destroy.
     */
    private var scherm: ActivityController<ComponentActivity>? = null

    /**
     * Each call builds a new activity and replaces the last one. Only the latest is torn down.
     */
    fun toon(inhoud: @Composable () -> Unit) {
        scherm = Robolectric.buildActivity(ComponentActivity::class.java).setup()
            .also { it.get().setContent(content = inhoud) }
    }

    override fun apply(base: Statement, description: Description): Statement {
        val metScherm = object : Statement() {
            // The activity is destroyed inside the compose rule's statement, so the compose rule's
            // own teardown runs after it is gone. The finally runs on failure too.
            override fun evaluate() = try {
                base.evaluate()
            } finally {
                scherm?.pause()?.stop()?.destroy()
            }
        }
        // The order matters. The activity goes first, then the compose rule ends, and the looper
        // drain below runs last of all.
        val binnen = compose.apply(metScherm, description)
        return object : Statement() {
            override fun evaluate() = try {
                binnen.evaluate()
            } finally {
                // The drain runs even when the test or a teardown throws. Otherwise a dropped
                // dispatch stalls the next compose test.
                shadowOf(Looper.getMainLooper()).idle()
            }
        }
    }
}

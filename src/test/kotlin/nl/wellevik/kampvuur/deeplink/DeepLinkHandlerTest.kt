/*
 * Calls DeepLinkHandler.handleTappedLink with StandInApp's app, container and backend url. A link
 * to that url sets container.pendingDeepLinkTarget to Vuur. A link to another host instead starts
 * an ACTION_VIEW activity from the given context, which the activity's shadow records.
 */
package nl.wellevik.kampvuur.deeplink

import android.content.Intent
import androidx.activity.ComponentActivity
import nl.wellevik.kampvuur.ui.StandInApp
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** A link tapped in a message, as the chat hands it to DeepLinkHandler. */
@RunWith(RobolectricTestRunner::class)
class DeepLinkHandlerTest : StandInApp() {

    @Test
    fun aLinkToTheOwnServerStaysInTheAppAndAnyOtherOpensOutside() {
        // The trailing slash is removed, so the link is the bare server address, which resolves to
        // Vuur.
        DeepLinkHandler.handleTappedLink(app, container, backend.url.removeSuffix("/"))
        assertEquals(DeepLinkTarget.Vuur, container.pendingDeepLinkTarget.value)

        // The chat hands its own screen as context.
        val scherm = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        DeepLinkHandler.handleTappedLink(scherm, container, "https://elders.example/kaart")
        val buiten = shadowOf(scherm).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, buiten.action)
        assertEquals("https://elders.example/kaart", buiten.dataString)
    }
}

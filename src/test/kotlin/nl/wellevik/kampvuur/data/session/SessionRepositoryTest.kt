/*
 * Builds the session part of the app as SessieContainer against an in-process Backend, after
 * ServerConfig.setOverride points the app at the backend's url. Each test logs in through
 * SessionRepository, then checks the state, the cookie jar and backend.sessies. A second
 * SessieContainer on the same context acts as an app restart that reads the stored cookie. Every
 * container made by start is kept so stop can cancel its appScope before the backend closes, and
 * wachtOp waits for asynchronous effects.
 */
package nl.wellevik.kampvuur.data.session

import android.app.Application
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.onSubscription
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import nl.wellevik.kampvuur.backend.Backend
import nl.wellevik.kampvuur.data.util.ApiResult
import nl.wellevik.kampvuur.di.SessieContainer
import nl.wellevik.kampvuur.network.ServerConfig
import nl.wellevik.kampvuur.network.getSessionDataStore
import nl.wellevik.kampvuur.ui.login.PasswordSetupViewModel
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import okhttp3.HttpUrl.Companion.toHttpUrl

/** The session jobs against the stand-in server, through SessionRepository as the app builds it. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SessionRepositoryTest {
    private val context = ApplicationProvider.getApplicationContext<Application>()
    private val backend = Backend()
    private val containers = mutableListOf<SessieContainer>()

    /**
     * Runs before each test, so every container built in it talks to that test's backend.
     */
    @Before
    fun wijsNaarStandIn() = ServerConfig.setOverride(context, backend.url)

    private fun start() = SessieContainer(context).also { containers += it }

    private fun SessieContainer.state() = sessionRepository.state.value

    private fun SessieContainer.login(gebruiker: String, wachtwoord: String) =
        runBlocking { sessionRepository.loginWithPassword(gebruiker, wachtwoord) }

    @After
    fun stop() {
        containers.forEach { it.stop() }
        backend.close()
    }

    @Test
    fun restartRestoresTheSessionFromTheStoredCookie() {
        backend.voegLidToe("Anna", "anna", "kampvuur-geheim")
        assertEquals(LoginResult.Success, start().login("anna", "kampvuur-geheim"))
        // The cookie jar gets appScope, so the test waits until the session DataStore holds an
        // entry before it builds the restarted container.
        wachtOp { runBlocking { context.getSessionDataStore().data.first() }.asMap().isNotEmpty() }

        val naHerstart = start()
        // The fresh container must reach LoggedIn from the stored cookie alone, without a login.
        runBlocking { naHerstart.sessionRepository.bootstrapFromExistingCookie() }
        assertEquals("Anna", (naHerstart.state() as SessionState.LoggedIn).member.name)
    }

    @Test
    fun firstLoginSetsOwnPasswordAndLeavesTheForcedReset() {
        // moetWachtwoordWijzigen makes the server report mustChangePassword, which the logged-in
        // member carries.
        backend.voegLidToe("Bram", "bram", "tijdelijk-123", moetWachtwoordWijzigen = true)
        val app = start()
        app.login("bram", "tijdelijk-123")
        assertTrue((app.state() as SessionState.LoggedIn).member.mustChangePassword)

        // Goes through the view model as the screen does; onSubmit does not finish inline, hence
        // the wait until mustChangePassword is false.
        val vm = PasswordSetupViewModel(app.sessionRepository)
        vm.onCurrentPasswordChange("tijdelijk-123")
        vm.onNewPasswordChange("een-eigen-wachtwoord")
        vm.onConfirmPasswordChange("een-eigen-wachtwoord")
        vm.onSubmit()
        wachtOp { (app.state() as SessionState.LoggedIn).member.mustChangePassword.not() }

        // A new container logging in with the new password shows that the server stored it.
        assertEquals(LoginResult.Success, start().login("bram", "een-eigen-wachtwoord"))
    }

    @Test
    fun logoutRunsTheCleanupEndsTheServerSessionAndForgetsTheCookie() {
        backend.voegLidToe("Anna", "anna", "kampvuur-geheim")
        val app = start()
        app.login("anna", "kampvuur-geheim")
        var opgeruimd = false

        // logout takes the cleanup as a lambda; afterwards the test expects it to have run, the
        // state to be LoggedOut, no sessions on the server and no cookie for the backend url.
        runBlocking { app.sessionRepository.logout { opgeruimd = true } }

        assertTrue(opgeruimd)
        assertEquals(SessionState.LoggedOut, app.state())
        assertTrue(backend.sessies.isEmpty())
        assertTrue(app.cookieJar.loadForRequest(backend.url.toHttpUrl()).isEmpty())
    }

    @Test
    fun logoutEverywhereEndsTheOtherDevicesButKeepsThisOne() {
        val anna = backend.voegLidToe("Anna", "anna", "kampvuur-geheim")
        // This second session is made on the server directly, not through the app.
        backend.nieuweSessie(anna) // another phone
        val app = start()
        app.login("anna", "kampvuur-geheim")

        assertTrue(runBlocking { app.sessionRepository.logoutEverywhere() } is ApiResult.Success)

        // Only the app's own session is left, and refreshSession keeps the app LoggedIn.
        assertEquals(1, backend.sessies.size)
        runBlocking { app.sessionRepository.refreshSession() }
        assertTrue(app.state() is SessionState.LoggedIn)
    }

    @Test
    fun changePasswordNeedsTheCurrentOne() {
        backend.voegLidToe("Anna", "anna", "kampvuur-geheim")
        val app = start()
        app.login("anna", "kampvuur-geheim")
        val repo = app.sessionRepository

        // A wrong current password comes back as a Failure with this detail text, and nothing
        // changes.
        val fout = runBlocking { repo.setPassword("niet-het-goede", "nieuw-kampvuur-geheim", null) }
        assertEquals("Je huidige wachtwoord klopt niet", (fout as ApiResult.Failure).detail)
        assertTrue(runBlocking { repo.setPassword("kampvuur-geheim", "nieuw-kampvuur-geheim", null) } is ApiResult.Success)

        // After the change the old password gives InvalidCredentials and the new one logs in.
        assertTrue(start().login("anna", "kampvuur-geheim") is LoginResult.InvalidCredentials)
        assertEquals(LoginResult.Success, start().login("anna", "nieuw-kampvuur-geheim"))
    }

    @Test
    fun a401OnASessionRequestLogsOutAndForgetsTheCookie() {
        backend.voegLidToe("Anna", "anna", "kampvuur-geheim")
        val app = start()
        val meldingen = app.tel()
        app.login("anna", "kampvuur-geheim")
        // With the sessions cleared, the next session request gets a 401 while the app still holds
        // its cookie.
        backend.sessies.clear() // the server forgot the session

        runBlocking { app.sessionRepository.refreshSession() }

        wachtOp { app.state() == SessionState.LoggedOut }
        // Exactly one forcedLogout event is counted, and the cookie is gone.
        assertEquals(1, meldingen.get())
        assertTrue(app.cookieJar.loadForRequest(backend.url.toHttpUrl()).isEmpty())
    }

    @Test
    fun a401OnTheLoginOrWithoutACookieIsNoForcedLogout() {
        backend.voegLidToe("Anna", "anna", "kampvuur-geheim")
        val app = start()
        val meldingen = app.tel()

        // Without a cookie the bootstrap stays LoggedOut and emits nothing. A wrong password after
        // a good login gives InvalidCredentials but keeps LoggedIn, and there is still no event.
        runBlocking { app.sessionRepository.bootstrapFromExistingCookie() }
        assertEquals(SessionState.LoggedOut, app.state())
        app.login("anna", "kampvuur-geheim")
        assertTrue(app.login("anna", "fout") is LoginResult.InvalidCredentials)

        assertTrue(app.state() is SessionState.LoggedIn)
        assertEquals(0, meldingen.get())
    }

    /** Counts forced-logout reports, collected as AppNavHost does. */
    private fun SessieContainer.tel(): AtomicInteger {
        // onSubscription completes klaar once the collector is subscribed, and runBlocking waits
        // for it, so no event emitted after tel returns is missed; collection runs in appScope
        // until stop cancels it.
        val aantal = AtomicInteger()
        val klaar = CompletableDeferred<Unit>()
        appScope.launch {
            sessionEvents.forcedLogout.onSubscription { klaar.complete(Unit) }.collect { aantal.incrementAndGet() }
        }
        runBlocking { klaar.await() }
        return aantal
    }

    private fun wachtOp(voorwaarde: () -> Boolean) = runBlocking {
        // withTimeout throws after five seconds, so a condition that never holds fails the test
        // instead of hanging it.
        withTimeout(5_000) {
            while (!voorwaarde()) {
                // Idling the main looper runs the work Robolectric has queued on it, and the 10 ms
                // delay gives coroutines on other dispatchers time to progress.
                shadowOf(Looper.getMainLooper()).idle()
                delay(10)
            }
        }
    }
}

/*
 * Shows NieuwPriveGesprekSheet against its own Backend instance rather than StandInApp. It
 * therefore points ServerConfig at that backend and logs in itself. Three members exist, but only
 * Anna and Bram get a published key. The sheet, opened for Anna, must list Bram alone and pass his
 * id to onKies when tapped.
 */
package nl.wellevik.kampvuur.ui.gesprekken

import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.runBlocking
import nl.wellevik.kampvuur.MusicListApplication
import nl.wellevik.kampvuur.backend.Backend
import nl.wellevik.kampvuur.backend.prive
import nl.wellevik.kampvuur.network.ServerConfig
import nl.wellevik.kampvuur.network.dto.DmSleutelOut
import nl.wellevik.kampvuur.ui.SchermRegel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Who you can start a private conversation with, in the sheet GesprekkenDestination shows. */
@RunWith(RobolectricTestRunner::class)
class NieuwPriveGesprekSheetTest {
    @get:Rule
    val compose = SchermRegel()

    private val app = ApplicationProvider.getApplicationContext<MusicListApplication>()
    /**
     * A fresh backend for each test instance, closed again in stop after each test.
     */
    private val backend = Backend()

    @After
    fun stop() = backend.close()

    @Test
    fun onlyOtherMembersWithAPublishedKeyAreOfferedAndTappingOneOpensIt() {
        val anna = backend.voegLidToe("Anna", "anna", "vuur-en-vlam")
        val bram = backend.voegLidToe("Bram", "bram", "vuur-en-vlam")
        backend.voegLidToe("Cees", "cees", "vuur-en-vlam")
        // Each key is a DmSleutelOut for its own member; Cees gets none, so he has no published
        // key.
        listOf(anna, bram).forEach { backend.prive.sleutels[it.id] = mutableListOf(DmSleutelOut(it.id, 1, "sleutel-${it.id}", "2026-01-01T00:00:00Z")) }
        // Set before login, so the login and the sheet's requests go to this backend.
        ServerConfig.setOverride(app, backend.url)
        runBlocking { app.container.sessionRepository.loginWithPassword("anna", "vuur-en-vlam") }

        var gekozen: Int? = null
        compose.toon {
            NieuwPriveGesprekSheet(app.container.dmRepository, app.container.membersRepository, anna.id, onKies = { gekozen = it }, onSluiten = {})
        }
        // Waits up to five seconds for the members to load, using Bram's name as the signal.
        compose.waitUntil(5_000) { compose.onAllNodesWithText("Bram").fetchSemanticsNodes().isNotEmpty() }
        // Anna is the current member and is not offered; Cees is left out for lacking a key.
        assertEquals(0, compose.onAllNodesWithText("Anna").fetchSemanticsNodes().size)
        assertEquals(0, compose.onAllNodesWithText("Cees").fetchSemanticsNodes().size)

        compose.onNodeWithText("Bram").performClick()
        // Tapping a row hands that member's id to onKies.
        assertEquals(bram.id, gekozen)
    }
}

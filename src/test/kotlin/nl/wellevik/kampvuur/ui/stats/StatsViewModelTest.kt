/*
 * Checks StatsViewModel on container.statsRepository against tracks, durations and deletions
 * seeded on the backend. Each section, whether monthly, yearly, on this day, history or failed
 * downloads, is checked only after its toggle or load call. The first test seeds three live tracks
 * and one deleted track, one of the live ones dated a year back, and traces the counts from that
 * data. The second test repairs a failed download by uploading a file and checks that a second
 * repair is refused.
 */
package nl.wellevik.kampvuur.ui.stats

import android.net.Uri
import java.io.File
import java.time.ZoneOffset
import java.time.ZonedDateTime
import kotlinx.coroutines.runBlocking
import nl.wellevik.kampvuur.backend.Nummer
import nl.wellevik.kampvuur.backend.downloadMislukt
import nl.wellevik.kampvuur.backend.duurVan
import nl.wellevik.kampvuur.backend.muziek
import nl.wellevik.kampvuur.backend.muziekExtra
import nl.wellevik.kampvuur.backend.nummerVan
import nl.wellevik.kampvuur.ui.StandInApp
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The statistics screen's StatsViewModel as the app builds it, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class StatsViewModelTest : StandInApp() {
    private fun vm() = StatsViewModel(container.statsRepository, container.appVoorgrond.actief)

    @Test
    fun theOverviewMonthYearOnThisDayAndRemovedTracksComeFromTheList() {
        val anna = lid("Anna")
        val bram = backend.voegLidToe("Bram", "bram", "x")
        // Africa gets 300 seconds and Kids 200; Weg ermee and Oud get no duration.
        backend.duurVan(backend.nummerVan(anna, "Africa"), 300)
        backend.duurVan(backend.nummerVan(bram, "Kids"), 200)
        // Weg ermee is added and then deleted through trackRepository, so it counts as removed and
        // not as live.
        val weg = backend.nummerVan(anna, "Weg ermee")
        val vorigJaar = ZonedDateTime.now(ZoneOffset.UTC).minusYears(1)
        // Oud is put in directly with id 99, owned by Bram and dated one year before now in UTC.
        backend.muziek.nummers += Nummer(99, "Oud", "Oud", null, bram, vorigJaar.toInstant().toString())
        runBlocking { container.trackRepository.deleteTrack(weg.id) }

        val vm = vm()
        wachtOp { vm.uiState.value.overall != null }
        val overall = vm.uiState.value.overall!!
        // The three live tracks are Africa, Kids and Oud. The total is 300 + 200 = 500. Bram has 2
        // (Kids, Oud) and Anna has 1 (Africa).
        assertEquals(3, overall.trackCount)
        assertEquals(500, overall.totalDurationSeconds)
        assertEquals("Africa", overall.longestTrack?.title)
        assertEquals(listOf("Bram" to 2, "Anna" to 1), overall.perMember.map { it.name to it.count })

        vm.onToggleMonthly()
        wachtOp { vm.uiState.value.monthly != null }
        // This month's view counts 3 added (Africa, Kids and Weg ermee, deleted or not) and 1
        // removed.
        assertEquals(3, vm.uiState.value.monthly!!.tracksAdded)
        assertEquals(1, vm.uiState.value.monthly!!.tracksRemoved)
        // prev is taken from the current month before loading another month; the check against now
        // minus one month follows below.
        val vorige = vm.uiState.value.monthly!!.prev
        vm.loadMonthly(vorigJaar.year, vorigJaar.monthValue)
        wachtOp { vm.uiState.value.monthly?.month == vorigJaar.monthValue && vm.uiState.value.monthly?.year == vorigJaar.year }
        // Last year's month shows Bram alone as adder, through Oud.
        assertEquals(listOf("Bram"), vm.uiState.value.monthly!!.topAdders.map { it.name })
        assertEquals(vorigJaar.minusMonths(1).monthValue, vm.uiState.value.monthly!!.prev.month)
        assertEquals(ZonedDateTime.now(ZoneOffset.UTC).minusMonths(1).monthValue, vorige.month)

        vm.onToggleYearly()
        wachtOp { vm.uiState.value.yearly != null }
        // The months of this year add up to 3 added tracks, and next is null.
        assertEquals(3, vm.uiState.value.yearly!!.byMonth.sumOf { it.tracksAdded })
        assertEquals(null, vm.uiState.value.yearly!!.next)

        vm.onToggleOnThisDay()
        vm.onToggleHistory()
        wachtOp { vm.uiState.value.onThisDay != null && vm.uiState.value.history != null }
        // Oud was added one year ago today. The history lists Weg ermee with a reason that names
        // Anna.
        assertEquals(listOf("Oud" to 1), vm.uiState.value.onThisDay!!.map { it.title to it.yearsAgo })
        assertEquals(listOf("Weg ermee" to "door Anna verwijderd"), vm.uiState.value.history!!.map { it.title to it.removedReason })
    }

    @Test
    fun aFailedDownloadIsRepairedByUploadingTheFileAndOnlyOnce() {
        val anna = lid("Anna")
        val nummer = backend.nummerVan(anna, "Africa")
        // downloadMislukt marks Africa as a failed download on the backend.
        backend.downloadMislukt(nummer)
        val vm = vm()
        vm.onToggleFailedDownloads()
        wachtOp { vm.uiState.value.failedDownloads?.isNotEmpty() == true }
        assertEquals(listOf("Africa"), vm.uiState.value.failedDownloads!!.map { it.title })

        val bestand = File(app.cacheDir, "africa.mp3").apply { writeBytes(ByteArray(128) { it.toByte() }) }
        // The uploaded bytes yield "Track hersteld", the failed list empties and the backend
        // archive holds exactly those bytes.
        vm.onRetryFailedDownload(nummer.id, Uri.fromFile(bestand))
        assertEquals("Track hersteld", volgende(vm.events))
        wachtOp { vm.uiState.value.failedDownloads?.isEmpty() == true }
        assertArrayEquals(bestand.readBytes(), backend.muziekExtra.archief[nummer.id])

        // A track that is already repaired is refused with "Deze track is al binnen".
        vm.onRetryFailedDownload(nummer.id, Uri.fromFile(bestand))
        assertEquals("Deze track is al binnen", volgende(vm.events))
    }
}

/*
 * Checks the pure rules behind the resumable attachment upload: the size threshold, the chunk
 * size, recovery by HTTP status for chunks and for finalize, retry back-off, the client file key
 * and offset parsing.
 */
package nl.wellevik.kampvuur.data.upload

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** The decisions of the resumable attachment upload: which path, which chunk size, how to recover. */
class ResumableUploadRulesTest {
    private val mb = 1024L * 1024

    @Test
    fun largeOrUnknownFilesGoResumable() {
        // The threshold is 25 000 000 bytes, inclusive; a size of -1 goes resumable and 0 doesn't.
        assertFalse(shouldUploadResumably(24_999_999))
        assertTrue(shouldUploadResumably(25_000_000))
        assertTrue(shouldUploadResumably(-1))
        assertFalse(shouldUploadResumably(0))
    }

    @Test
    fun chunkSizeFollowsTheServerUnlessMeteredAndNeverExceedsItsMaximum() {
        // Unmetered, the 16 MB advice is used; metered gives 8 MB whether the advice is above or
        // below that; with no advice the 4 MB maximum applies, and with no maximum a 64 MB advice
        // ends at 8 MB.
        assertEquals(16 * mb, resumableChunkSize(chunkAdvies = 16 * mb, chunkMax = 32 * mb, isMetered = false))
        assertEquals(8 * mb, resumableChunkSize(chunkAdvies = 16 * mb, chunkMax = 32 * mb, isMetered = true))
        assertEquals(8 * mb, resumableChunkSize(chunkAdvies = 2 * mb, chunkMax = 32 * mb, isMetered = true))
        assertEquals(4 * mb, resumableChunkSize(chunkAdvies = 0, chunkMax = 4 * mb, isMetered = false))
        assertEquals(8 * mb, resumableChunkSize(chunkAdvies = 64 * mb, chunkMax = 0, isMetered = false))
    }

    @Test
    fun failedChunksAndFinalizesRecoverByStatus() {
        // 409 resumes at the trimmed offset header, or at null when the offset is negative; 410
        // restarts, 507 waits and 422 fails.
        assertEquals(ChunkRecovery.ResumeAt(1234), chunkRecovery(409, " 1234 "))
        assertEquals(ChunkRecovery.ResumeAt(null), chunkRecovery(409, "-5"))
        assertEquals(ChunkRecovery.Restart, chunkRecovery(410, null))
        assertEquals(ChunkRecovery.Wait, chunkRecovery(507, null))
        assertEquals(ChunkRecovery.Fail, chunkRecovery(422, null))
        // Finalize maps other codes: 422 restarts and 507 fails, while 409 with an unreadable
        // offset resumes at null.
        assertEquals(ChunkRecovery.ResumeAt(null), finalizeRecovery(409, "x"))
        assertEquals(ChunkRecovery.Restart, finalizeRecovery(422, null))
        assertEquals(ChunkRecovery.Fail, finalizeRecovery(507, null))
    }

    @Test
    fun retriesBackOffExponentiallyWithinBounds() {
        // Attempts 0 and 1 wait 2 s, attempt 2 waits 4 s, and attempts 5 and 9 are capped at 32 s.
        assertEquals(listOf(2_000L, 2_000L, 4_000L, 32_000L, 32_000L), listOf(0, 1, 2, 5, 9).map(::chunkRetryDelayMs))
    }

    @Test
    fun theFileKeyCarriesTheSizeOnlyWhenKnown() {
        // The size follows a dash only when it is positive, so 0 leaves the bare "ab12"; a missing
        // offset parses to null.
        assertEquals("ab12-500", clientFileKey("ab12", 500))
        assertEquals("ab12", clientFileKey("ab12", 0))
        assertNull(parseUploadOffset(null))
    }
}

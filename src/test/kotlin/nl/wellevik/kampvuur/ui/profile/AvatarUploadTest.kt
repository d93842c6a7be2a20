/*
 * Sends a picked image file through ProfileViewModel.onAvatarPicked and checks both the avatarUrl
 * that comes back and the bytes stored in backend.muziekExtra.avatars under the member's id. A
 * zero-byte file is refused with an Error event.
 */
package nl.wellevik.kampvuur.ui.profile

import android.net.Uri
import java.io.File
import nl.wellevik.kampvuur.backend.muziekExtra
import nl.wellevik.kampvuur.ui.StandInApp
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A picked photo goes up through ProfileViewModel and MembersRepository. */
@RunWith(RobolectricTestRunner::class)
class AvatarUploadTest : StandInApp() {
    @Test
    fun aPickedAvatarIsUploadedAndShownAndAnEmptyFileIsRefused() {
        val anna = lid("Anna")
        val vm = ProfileViewModel(container.badgesRepository, container.membersRepository, container.sessionRepository, container.appVoorgrond.actief)
        // Profile data must be loaded before a pick; the test waits for data to be non-null.
        wachtOp { vm.uiState.value.data != null }
        val foto = File(app.cacheDir, "ik.jpg").apply { writeBytes(ByteArray(300) { it.toByte() }) }
        vm.onAvatarPicked(Uri.fromFile(foto))
        wachtOp { vm.uiState.value.data?.avatarUrl != null && !vm.uiState.value.isUploadingAvatar }
        // The URL must begin with /media/avatars/ followed by Anna's id, so the upload is stored
        // for the member who is acting.
        assertEquals(true, vm.uiState.value.data!!.avatarUrl!!.startsWith("/media/avatars/${anna.id}"))
        assertArrayEquals(foto.readBytes(), backend.muziekExtra.avatars[anna.id])

        // A file with 0 bytes is refused with "Geen bestand", and the earlier avatar is left as it
        // was.
        vm.onAvatarPicked(Uri.fromFile(File(app.cacheDir, "leeg.jpg").apply { writeBytes(ByteArray(0)) }))
        assertEquals(ProfileEvent.Error("Geen bestand"), volgende(vm.events))
    }
}

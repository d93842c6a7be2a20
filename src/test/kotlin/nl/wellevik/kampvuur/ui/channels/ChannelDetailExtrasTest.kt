/*
 * Drives ChannelDetailViewModel through polls, attachments, a resumed chunked upload, the
 * missed-message summary, voice moderation and the spoiler gate, each against the backend object
 * from StandInApp. Each test seeds backend first and then builds the ViewModel through open, which
 * reads the channel back from channelRepository so the ViewModel starts from the same ChannelDto
 * the list holds. Actions go in through the ViewModel's on-methods. Results come from uiState,
 * from the next event via volgende, or from the backend's stored state and request log. Because
 * the work is asynchronous, most checks wait with wachtOp first, and debounced votes also need the
 * main looper's clock moved on.
 */
package nl.wellevik.kampvuur.ui.channels

import android.Manifest
import android.net.Uri
import android.os.Looper
import java.io.File
import java.time.Duration
import kotlinx.coroutines.runBlocking
import nl.wellevik.kampvuur.backend.Kanaal
import nl.wellevik.kampvuur.backend.Lid
import nl.wellevik.kampvuur.backend.UploadSessie
import nl.wellevik.kampvuur.backend.berichtVan
import nl.wellevik.kampvuur.backend.inVoice
import nl.wellevik.kampvuur.backend.kanaalExtra
import nl.wellevik.kampvuur.backend.kanaalVan
import nl.wellevik.kampvuur.backend.speelt
import nl.wellevik.kampvuur.backend.spoilerwachtOp
import nl.wellevik.kampvuur.data.upload.clientFileKey
import nl.wellevik.kampvuur.data.util.ApiResult
import nl.wellevik.kampvuur.data.voice.VoiceConnectionState
import nl.wellevik.kampvuur.network.upload.uriPrefixSha256
import nl.wellevik.kampvuur.ui.StandInApp
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** A channel's chat extras as ChannelsDestination builds the chat, against the stand-in. */
@RunWith(RobolectricTestRunner::class)
class ChannelDetailExtrasTest : StandInApp() {

    /** The chat of [kanaal] for the logged-in [wie], with the channel as the list gives it. */
    private fun open(kanaal: Kanaal, wie: Lid): ChannelDetailViewModel = runBlocking {
        // getChannels must succeed here, or the cast throws ClassCastException; single fails if
        // the channel is missing or appears twice.
        val dto = (container.channelRepository.getChannels() as ApiResult.Success).value.single { it.id == kanaal.id }
        // The constructor takes the container's parts by position in this order, then the DTO and
        // the member id. The also block holds until the first load has ended, so callers can act
        // on the ViewModel at once.
        ChannelDetailViewModel(
            container.chatRepository, container.membersRepository, container.channelLidmaatschapRepository,
            container.voiceRepository, container.presenceApi, container.channelNotificationsRepository,
            container.samenvattingRepository, container.pushNotificationCanceller, container.attachmentDownloadRepository,
            container.mediaShrinker, container.attachmentUploadManager, container.connectivityObserver,
            container.chatBerichtenCache, container.verzendWachtrij, container.spoilerpoort, container.appVoorgrond.actief,
            dto, wie.id,
        ).also { vm -> wachtOp { !vm.uiState.value.isLoading } }
    }

    @Test
    fun aPollIsPlacedVotedOnOnceAfterQuickSwitchingClosedAndReopened() {
        val anna = lid("Anna")
        val kanaal = backend.kanaalVan(anna, "Algemeen")
        val vm = open(kanaal, anna)

        vm.onCreatePoll("Pizza of friet?", listOf("Pizza", "Friet"), meerdere = false, anoniem = false, sluit = null)
        // Both the open-polls list and a message carrying the poll must be present before voting,
        // because the vote needs the message id.
        wachtOp { vm.uiState.value.openPolls.size == 1 && vm.uiState.value.messages.any { it.poll != null } }
        val bericht = vm.uiState.value.messages.first { it.poll != null }
        val poll = bericht.poll!!
        // The destructuring takes the option ids in the order they were given, so pizza is the
        // first option and friet the second.
        val (pizza, friet) = poll.options.map { it.id }

        // Two votes in quick succession: only the later one, friet, is expected at the backend,
        // and only as a single /vote request.
        vm.onVotePoll(bericht.id, 0, listOf(pizza))
        vm.onVotePoll(bericht.id, 0, listOf(friet))
        // The vote waits for 350 ms of quiet on the main looper's clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
        // A totalVoters of 1 shows the member is counted once, even after voting twice.
        wachtOp { vm.uiState.value.openPolls.single().totalVoters == 1 }
        assertEquals(listOf(friet), backend.kanaalExtra.peilingen.single().stemmen[anna.id])
        // Counting the request paths that end in /vote shows the first vote never went out.
        assertEquals(1, backend.verzoeken.count { it.endsWith("/vote") })

        vm.onClosePoll(bericht.id, poll.id)
        wachtOp { vm.uiState.value.openPolls.isEmpty() }
        assertTrue(vm.uiState.value.messages.first { it.id == bericht.id }.poll!!.isClosed)
        // A vote on a closed poll is still debounced, so the clock is moved on before the refusal
        // event is read.
        vm.onVotePoll(bericht.id, 0, listOf(pizza))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
        assertEquals(ChannelDetailEvent.Error("Deze poll is gesloten"), volgende(vm.events))

        // Reopening puts the poll back into openPolls.
        vm.onReopenPoll(bericht.id, poll.id)
        wachtOp { vm.uiState.value.openPolls.size == 1 }
    }

    @Test
    fun aPickedFileGoesUpTravelsWithTheMessageAndOpensFromTheServer() {
        val anna = lid("Anna")
        val vm = open(backend.kanaalVan(anna, "Algemeen"), anna)
        // toByte wraps the values 0 to 999, so the bytes vary and a byte-for-byte comparison means
        // something.
        val inhoud = ByteArray(1_000) { it.toByte() }
        val bestand = File(app.cacheDir, "kaart.pdf").apply { writeBytes(inhoud) }

        vm.onAttachmentPicked(Uri.fromFile(bestand))
        // The pick is handled asynchronously, so the test waits for pendingAttachment before
        // sending.
        wachtOp { vm.uiState.value.pendingAttachment != null }
        vm.onSend("De kaart")
        wachtOp { vm.uiState.value.messages.firstOrNull()?.attachment != null }
        // Sending clears the pending attachment once the newest message, first in the list,
        // carries it.
        assertTrue(vm.uiState.value.pendingAttachment == null)

        vm.onOpenAttachmentElsewhere(vm.uiState.value.messages.first().attachment!!)
        assertTrue(volgende(vm.events) is ChannelDetailEvent.OpenFile)
        // OpenFile is emitted, and exactly one file lands under cacheDir/attachments with the
        // uploaded bytes, so the download from the server is intact.
        assertArrayEquals(inhoud, File(app.cacheDir, "attachments").listFiles()!!.single().readBytes())
    }

    /** From 25 MB a file goes up in chunks; a session the server already holds part of is resumed, and said. */
    @Test
    fun aLargeFileResumesWhereTheServerWas() {
        val anna = lid("Anna")
        val vm = open(backend.kanaalVan(anna, "Algemeen"), anna)
        // 25,000,000 bytes is exactly the chunking threshold named above. The content repeats with
        // a period of 251.
        val inhoud = ByteArray(25_000_000) { (it % 251).toByte() }
        val bestand = File(app.cacheDir, "film.mp4").apply { writeBytes(inhoud) }
        val uri = Uri.fromFile(bestand)
        // The key is built from uriPrefixSha256 of the uri and the file size, the same inputs the
        // picked file yields, so the seeded session matches it.
        val sleutel = clientFileKey(uriPrefixSha256(app.contentResolver, uri), inhoud.size.toLong())
        // Session oud already holds the first 4,000,000 bytes; the notice reports that amount as
        // 4,0 MB.
        backend.kanaalExtra.uploads["oud"] = UploadSessie("oud", anna.id, "film.mp4", inhoud.size.toLong(), sleutel)
            .apply { this.inhoud.write(inhoud, 0, 4_000_000) }

        vm.onAttachmentPicked(uri)
        // The notice comes before the upload ends, so it is read before waiting on
        // pendingAttachment.
        assertEquals(ChannelDetailEvent.Notice("We gaan verder waar je gebleven was — 4,0 MB stond er al."), volgende(vm.events))
        // The 30-second limit covers sending the remaining 21,000,000 bytes.
        wachtOp(30_000) { vm.uiState.value.pendingAttachment != null }
        // The single stored attachment must equal the whole file, so the rest was added after the
        // 4,000,000 bytes already held.
        assertArrayEquals(inhoud, backend.kanaalExtra.bijlagen.values.single().second)
        // No POST to /api/chat/attachments was made, so the file did not go up in one piece.
        assertTrue(backend.verzoeken.none { it.startsWith("POST /api/chat/attachments") })
    }

    @Test
    fun missedMessagesOfferASummaryThatCanBeMadeShorter() {
        val anna = lid("Anna")
        val bram = backend.voegLidToe("Bram", "bram", "vuur-en-vlam")
        val kanaal = backend.kanaalVan(bram, "Algemeen", leden = listOf(anna, bram))
        repeat(5) { backend.berichtVan(bram, kanaal, "Bericht $it") }
        val vm = open(kanaal, anna)
        // Anna has read none of Bram's five messages, so the summary is marked needed with 5
        // unread.
        wachtOp { vm.uiState.value.samenvatting?.nodig == true }
        assertEquals(5, vm.uiState.value.samenvatting!!.ongelezen)

        vm.onSamenvattingOpen()
        wachtOp { vm.uiState.value.samenvatting!!.blokken.isNotEmpty() }
        // At the first level, a sender's messages are joined after the name with " / ".
        assertEquals("Bram: Bericht 0 / Bericht 1 / Bericht 2 / Bericht 3 / Bericht 4", vm.uiState.value.samenvatting!!.blokken.single().tekst)
        vm.onSamenvattingKorter()
        wachtOp { vm.uiState.value.samenvatting!!.niveau == 2 }
        // At level 2 the same messages collapse into a count per sender.
        assertEquals("5 berichten van Bram", vm.uiState.value.samenvatting!!.blokken.single().tekst)
    }

    @Test
    fun playersAndTheVoiceRoomShowAModeratorMutesAndKicksAndJoiningFetchesAToken() {
        val anna = lid("Anna", "admin")
        val bram = backend.voegLidToe("Bram", "bram", "vuur-en-vlam", "gast")
        val kanaal = backend.kanaalVan(anna, "Gamen").apply { heeftVoice = true }
        backend.speelt(bram, "Factorio")
        backend.inVoice(kanaal, bram)
        val vm = open(kanaal, anna)
        // The per-member game map and the voice channel load separately, so the wait covers both.
        wachtOp { vm.uiState.value.speeltNuPerLid == mapOf(bram.id to "Factorio") && vm.uiState.value.voiceChannel != null }
        assertEquals(listOf("Bram"), vm.uiState.value.voiceChannel!!.participants.map { it.name })

        vm.onMuteParticipant(bram.id)
        // The mute is checked in the backend's gedempt set of channel and member pairs.
        wachtOp { (kanaal.id to bram.id) in backend.kanaalExtra.gedempt }
        vm.onKickParticipant(bram.id)
        wachtOp { vm.uiState.value.voiceChannel!!.participants.isEmpty() }

        // This build has no voice server: the token is fetched, the connection then fails honestly.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        // connect is called on the container's controller directly, not through the ViewModel.
        container.voiceConnectionController.connect(kanaal.id, kanaal.naam)
        wachtOp { container.voiceConnectionController.state.value is VoiceConnectionState.Failed }
        // Exactly one token was handed out, for this channel and Anna.
        assertEquals(listOf(kanaal.id to anna.id), backend.kanaalExtra.tokens.values.toList())
    }

    @Test
    fun theServerRefusingAChannelsMessagesBehindItsSpoilerGuardClosesTheGate() {
        val anna = lid("Anna")
        val kanaal = backend.kanaalVan(anna, "Series")
        // The guard goes up after the app last read the channel list, so the app still thinks the gate is open.
        backend.spoilerwachtOp(kanaal, "Aflevering 5")
        // The ViewModel is not kept. Opening it makes the load meet the server's refusal, and that
        // refusal alone closes the gate.
        open(kanaal, anna)
        assertTrue(container.spoilerpoort.dicht(kanaal.id))
    }
}

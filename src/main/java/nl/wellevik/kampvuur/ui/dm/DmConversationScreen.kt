/*
 * Hosts a one-to-one conversation. It collects the view model state once, keeps the composer's
 * TextFieldValue and the message chosen for the action menu in local state, and hands these to
 * DmConversationContent. Composer text moves both ways: spoiler insertion pushes text to the view
 * model, and an effect copies back text the view model sets itself. The action menu, the
 * attachment viewer and the safety code dialog show whenever their value is non-null and close
 * through callbacks. An opened attachment can be written to a file and passed to another app.
 */
package nl.wellevik.kampvuur.ui.dm

import android.content.Context
import android.graphics.BitmapFactory
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.VerifiedUser
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import nl.wellevik.kampvuur.data.dm.DmAttachmentFiles
import nl.wellevik.kampvuur.data.dm.DmDecryptedMessage
import nl.wellevik.kampvuur.data.download.viewFileIntent
import nl.wellevik.kampvuur.ui.chat.QUICK_REACTION_EMOJI
import nl.wellevik.kampvuur.ui.chat.SpoilerTextToolbar
import nl.wellevik.kampvuur.ui.chat.withSpoilerInserted
import nl.wellevik.kampvuur.ui.common.displayNameOrDefault
import okhttp3.OkHttpClient

/**
 * Het 1:1-gesprek: top-balk met de naam van de ander en de veiligheidscode, daaronder
 * [DmConversationContent]; lang indrukken opent de acties op een bericht, een tik op een bijlage
 * de ontsleutelde bijlage.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun DmConversationScreen(
    viewModel: DmConversationViewModel,
    okHttpClient: OkHttpClient,
    onTerug: () -> Unit,
    onLinkTapped: (String) -> Unit,
) {
    // Kept as a State object instead of a delegated value, so it can be passed down and read by
    // children such as UploadingAttachmentItem.
    val uiState = viewModel.uiState.collectAsState()
    val context = LocalContext.current
    val listState = rememberLazyListState()
    // Holds the full TextFieldValue, including selection, while the view model receives only the
    // text.
    val composerField = remember { mutableStateOf(TextFieldValue("")) }
    // A non-null value opens the action menu below for that message; every menu action sets it
    // back to null.
    val actionSheetMessage = remember { mutableStateOf<DmDecryptedMessage?>(null) }
    // Inserts into the local field first, then hands the resulting text to the view model; the
    // effect below then finds the texts equal and leaves the field alone.
    val onInsertSpoiler = {
        composerField.value = composerField.value.withSpoilerInserted()
        viewModel.onComposerTextChange(composerField.value.text)
    }
    // Remembered once with the first lambda; that lambda reads composerField.value when called, so
    // it always works on the current text.
    val spoilerToolbar = remember { SpoilerTextToolbar(onInsertSpoiler) }
    // GetContent returns null when the user cancels, and then nothing happens. A missing display
    // name falls back to "bijlage".
    val attachmentPicker = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) viewModel.onAttachmentPicked(uri, context.displayNameOrDefault(uri, "bijlage"))
    }
    // De invoer volgt de VM wanneer die de tekst zelf zet (versturen, bewerken).
    LaunchedEffect(uiState.value.composerText) {
        // Replaced only on a real difference, because a new TextFieldValue(text) puts the cursor
        // at the start, which would disturb typing.
        if (composerField.value.text != uiState.value.composerText) {
            composerField.value = TextFieldValue(uiState.value.composerText)
        }
    }
    // Nieuwe berichten onderaan: scroll mee.
    LaunchedEffect(uiState.value.messages.size, uiState.value.pending.size) {
        // Scrolls to the last item of the whole list, for example to index 9 when there are 10
        // items. It runs only when the number of messages or pending messages changes, so an edit
        // does not scroll.
        val laatste = listState.layoutInfo.totalItemsCount - 1
        if (laatste >= 0) listState.scrollToItem(laatste)
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(uiState.value.otherMemberName) },
                navigationIcon = {
                    IconButton(onClick = onTerug) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Terug") }
                },
                actions = {
                    IconButton(onClick = viewModel::onShowFingerprint) {
                        // Opens the safety code by asking the view model; the dialog further down
                        // appears once fingerprint is non-null.
                        Icon(Icons.Filled.VerifiedUser, contentDescription = "Veiligheidscode")
                    }
                },
            )
        },
    ) { padding ->
        Column(Modifier.padding(padding).fillMaxSize()) {
            // DmConversationContent is called with everything it needs, and the value it returns
            // is invoked at once inside the Column.
            DmConversationContent(
                viewModel = viewModel,
                listState = listState,
                uiState = uiState,
                onOpenLink = onLinkTapped,
                spoilerToolbar = spoilerToolbar,
                actionSheetMessage = actionSheetMessage,
                attachmentPicker = attachmentPicker,
                onInsertSpoiler = onInsertSpoiler,
                context = context,
                composerField = composerField,
            )()
        }
    }

    // What the menu offers depends on the message type and the sender.
    val gekozen = actionSheetMessage.value
    if (gekozen != null) {
        DropdownMenu(expanded = true, onDismissRequest = { actionSheetMessage.value = null }) {
            // Reactions and editing apply only to readable messages; each choice also closes the
            // menu.
            if (gekozen is DmDecryptedMessage.Readable) {
                Row(Modifier.padding(horizontal = 8.dp)) {
                    QUICK_REACTION_EMOJI.forEach { e ->
                        TextButton(onClick = { viewModel.onToggleReaction(gekozen, e); actionSheetMessage.value = null }) {
                            Text(e, fontSize = 18.sp)
                        }
                    }
                }
                // Whether a message can be edited is left to the view model.
                if (viewModel.canEditMessage(gekozen)) {
                    DropdownMenuItem(
                        text = { Text("Bewerken") },
                        onClick = { viewModel.onStartEdit(gekozen); actionSheetMessage.value = null },
                    )
                }
            }
            // Deleting is offered for your own messages that are not already deleted, including
            // unreadable ones, and uses the raw message id.
            if (gekozen.raw.afzenderId == uiState.value.myMemberId && gekozen !is DmDecryptedMessage.Deleted) {
                DropdownMenuItem(
                    text = { Text("Verwijderen") },
                    onClick = { viewModel.onDeleteMessage(gekozen.raw.id); actionSheetMessage.value = null },
                )
            }
        }
    }

    // The title uses the file name only once the attachment has loaded; while loading or after a
    // failure it reads "Bijlage".
    uiState.value.viewingAttachment?.let { bijlage ->
        AlertDialog(
            onDismissRequest = viewModel::onCloseAttachmentViewer,
            confirmButton = { TextButton(onClick = viewModel::onCloseAttachmentViewer) { Text("Sluiten") } },
            title = { Text((bijlage as? DmAttachmentViewState.Loaded)?.naam ?: "Bijlage") },
            text = {
                when (bijlage) {
                    is DmAttachmentViewState.Loading -> CircularProgressIndicator()
                    is DmAttachmentViewState.Failed -> Text(bijlage.message)
                    is DmAttachmentViewState.Loaded -> {
                        // Decoded once per loaded state, and only for image/ MIME types.
                        // decodeByteArray returns null for bytes it cannot decode, and such files
                        // fall through to the open-with branch.
                        val beeld = remember(bijlage) {
                            if (bijlage.type.startsWith("image/")) BitmapFactory.decodeByteArray(bijlage.bytes, 0, bijlage.bytes.size) else null
                        }
                        if (beeld != null) Image(beeld.asImageBitmap(), contentDescription = bijlage.naam, modifier = Modifier.fillMaxWidth())
                        else Column {
                            // Without a name it reads "Bestand"; the size is the decrypted length
                            // in bytes.
                            Text("${bijlage.naam ?: "Bestand"} (${bijlage.bytes.size} bytes) is ontsleuteld.")
                            TextButton(onClick = { openBijlage(context, bijlage) }) { Text("Openen") }
                        }
                    }
                }
            },
        )
    }

    // Shown while fingerprint is non-null; both the dismiss action and the button close it through
    // the view model.
    uiState.value.fingerprint?.let { code ->
        AlertDialog(
            onDismissRequest = viewModel::onCloseFingerprint,
            confirmButton = { TextButton(onClick = viewModel::onCloseFingerprint) { Text("Sluiten") } },
            title = { Text("Veiligheidscode") },
            text = {
                when (code) {
                    // The loaded code is shown together with the other member's name, so the two
                    // devices can be compared by hand.
                    DmFingerprintState.Loading -> CircularProgressIndicator()
                    is DmFingerprintState.Failed -> Text(code.message)
                    is DmFingerprintState.Loaded -> Text(
                        "Vergelijk deze code met die op het apparaat van ${uiState.value.otherMemberName}:\n\n${code.fingerprint}",
                    )
                }
            },
        )
    }
}

/** Zet de ontsleutelde bijlage als tijdelijk bestand neer en biedt hem aan een app aan die hem opent. */
private fun openBijlage(context: Context, bijlage: DmAttachmentViewState.Loaded) {
    // Without a file name from the message, "bijlage" is used both for the file and for working
    // out the media type.
    val naam = bijlage.naam ?: "bijlage"
    // Any exception, from writing the file or from starting the activity, ends in the same short
    // toast.
    runCatching {
        val bestand = DmAttachmentFiles.schrijf(context, bijlage.bytes, naam, bijlage.type)
        // The intent gets the media type from DmAttachmentFiles.mediatype, based on the name and
        // the message's MIME type.
        context.startActivity(viewFileIntent(context, bestand, DmAttachmentFiles.mediatype(naam, bijlage.type)))
    }.onFailure { Toast.makeText(context, "Geen app gevonden om dit bestand te openen.", Toast.LENGTH_SHORT).show() }
}

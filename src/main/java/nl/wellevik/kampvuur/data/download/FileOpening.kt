/*
 * Helpers that turn a downloaded file into Android intents for viewing or sharing it. Both intents
 * reach the file through a FileProvider content URI and grant the receiving app read access to it.
 */
package nl.wellevik.kampvuur.data.download

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.webkit.MimeTypeMap
import androidx.core.content.FileProvider
import java.io.File

fun mimeTypeForFileName(name: String): String {
    // "Song.MP3" yields "mp3"; a name without a dot yields an empty extension.
    val ext = name.substringAfterLast('.', "").lowercase()
    return MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext)
        ?: "application/octet-stream"
}

fun fileProviderUri(context: Context, file: File): Uri =
    FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", file)

fun viewFileIntent(context: Context, file: File, mimeType: String): Intent =
    Intent(Intent.ACTION_VIEW).apply {
        setDataAndType(fileProviderUri(context, file), mimeType)
        addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    }

fun shareFileIntent(
    context: Context,
    file: File,
    mimeType: String,
    title: String = "Bestand delen",
): Intent {
    val uri = fileProviderUri(context, file)
    val send = Intent(Intent.ACTION_SEND).apply {
        type = mimeType
        putExtra(Intent.EXTRA_STREAM, uri)
        addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    }
    // The chooser is the intent that actually gets started, so it carries the read grant as well
    // as the inner send intent.
    return Intent.createChooser(send, title).apply {
        addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    }
}

package nl.wellevik.kampvuur.deel

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.core.content.IntentCompat
import nl.wellevik.kampvuur.ui.common.displayNameOrDefault

/**
 * Pakt een binnenkomende deel-intent uit en legt het bestand in de wachtrij. Geeft `true` terug als
 * de intent een deel-actie was (ook al ontbrak de URI). Andere intents worden genegeerd.
 */
fun ontvangGedeeldBestand(context: Context, intent: Intent, wachtrij: GedeeldeBijlageWachtrij): Boolean {
    if (intent.action != Intent.ACTION_SEND) return false
    // EXTRA_STREAM is tried first; some senders only put the URI in clipData, so the first clip
    // item is the fallback.
    val uri = IntentCompat.getParcelableExtra(intent, Intent.EXTRA_STREAM, Uri::class.java)
        ?: intent.clipData?.takeIf { it.itemCount > 0 }?.getItemAt(0)?.uri
    if (uri != null) {
        // Reading the display name can throw (for example on a revoked or unreadable URI); the
        // file is still queued under the default name.
        val naam = runCatching { context.displayNameOrDefault(uri, "bestand") }
            .getOrDefault("bestand")
        wachtrij.ontvang(uri = uri.toString(), naam = naam)
    }
    // True even without a URI, so a share action is reported as handled whenever the action
    // matches.
    return true
}

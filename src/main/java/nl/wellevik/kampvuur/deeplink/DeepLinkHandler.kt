package nl.wellevik.kampvuur.deeplink

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import nl.wellevik.kampvuur.di.AppContainer

/**
 * App-kant van aanklikbare links in berichtentekst. Links naar de eigen server (huidige
 * `ServerConfig`-host) worden lokaal geparst en als `DeepLinkTarget` achter
 * `container.pendingDeepLinkTarget` gezet.
 */
object DeepLinkHandler {

    /**
     * Eén tik-handler voor zowel vreemde als eigen-server-verwijzingen. Een niet-parseerbare
     * (vreemde) verwijzing gaat naar extern; een geparste (eigen server) wordt als
     * `DeepLinkTarget` in `pendingDeepLinkTarget` gezet.
     */
    fun handleTappedLink(context: Context, container: AppContainer, url: String) {
        val target = DeepLinkParser.parse(url, ownHost = ownHost())
        if (target == null) openExternally(context, url) else container.pendingDeepLinkTarget.value = target
    }

    /**
     * [Intent.ACTION_VIEW] met een [Toast] als geen app de link kan openen, i.p.v. een crash.
     */
    private fun openExternally(context: Context, url: String) {
        try {
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        } catch (_: ActivityNotFoundException) {
            Toast.makeText(context, "Geen app gevonden om deze link te openen", Toast.LENGTH_SHORT).show()
        }
    }
}

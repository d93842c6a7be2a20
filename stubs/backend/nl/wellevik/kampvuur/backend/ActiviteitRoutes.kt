// Stand-in for the app's own server (not the real backend): the activity feed's read state — how
// many events a member has not seen yet, marking them read, and the "Teller op Activiteit" switch.
package nl.wellevik.kampvuur.backend

import java.time.Instant
import nl.wellevik.kampvuur.network.dto.ActivityCounterToggleRequest
import nl.wellevik.kampvuur.network.dto.ActivityReadStateDto

class ActiviteitStaat {
    /** Per event the id of the member who did it, oldest first. */
    val gebeurtenissen = mutableListOf<Int>()

    /** Per member: how many events the feed held when they last read it, and when that was. */
    val gelezenTot = mutableMapOf<Int, Pair<Int, String>>()

    /** Members who switched the counter off. */
    val tellerUit = mutableSetOf<Int>()
}

val Backend.activiteit: ActiviteitStaat get() = staat(ActiviteitStaat::class) { ActiviteitStaat() }

/** An event in the feed, done by [door]; it is unread for everyone else. */
fun Backend.activiteitVan(door: Lid) = synchronized(this) { activiteit.gebeurtenissen += door.id }

private fun Backend.leesstatus(lid: Lid): ActivityReadStateDto {
    val gelezen = activiteit.gelezenTot[lid.id]
    return ActivityReadStateDto(
        lastReadAt = gelezen?.second,
        counterEnabled = lid.id !in activiteit.tellerUit,
        unreadCount = activiteit.gebeurtenissen.drop(gelezen?.first ?: 0).count { it != lid.id },
    )
}

fun Backend.activiteitRoutes() {
    route("GET", "api/activity/unread") { json(backend.leesstatus(lid!!)) }

    route("POST", "api/activity/read") {
        backend.activiteit.gelezenTot[lid!!.id] = backend.activiteit.gebeurtenissen.size to Instant.now().toString()
        json(backend.leesstatus(lid))
    }

    route("POST", "api/activity/counter-toggle") {
        val aan = inhoud<ActivityCounterToggleRequest>().enabled
        if (aan) backend.activiteit.tellerUit -= lid!!.id else backend.activiteit.tellerUit += lid!!.id
        json(backend.leesstatus(lid))
    }
}

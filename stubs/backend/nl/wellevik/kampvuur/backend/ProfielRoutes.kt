// Stand-in for the app's own server (not the real backend): badges (earned per member, the
// catalogue, the featured badge and the showcase of at most three), a member's personal details
// (address and birthday) and changing one's display name. Badges are handed out by the test (the
// real server awards them).
package nl.wellevik.kampvuur.backend

import java.time.Instant
import java.time.DateTimeException
import java.time.LocalDate
import java.time.MonthDay
import java.time.Period
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import nl.wellevik.kampvuur.network.dto.AddressIn
import nl.wellevik.kampvuur.network.dto.AddressOut
import nl.wellevik.kampvuur.network.dto.BadgeCatalogResponseDto
import nl.wellevik.kampvuur.network.dto.BirthdateIn
import nl.wellevik.kampvuur.network.dto.BirthdateOut
import nl.wellevik.kampvuur.network.dto.CatalogBadgeDto
import nl.wellevik.kampvuur.network.dto.EarnedBadgeDto
import nl.wellevik.kampvuur.network.dto.MemberBadgesDto
import nl.wellevik.kampvuur.network.dto.MemberDetailsOut
import nl.wellevik.kampvuur.network.dto.SelectBadgeRequestDto
import nl.wellevik.kampvuur.network.dto.SelectBadgeResponseDto
import nl.wellevik.kampvuur.network.dto.ShowcaseRequestDto
import nl.wellevik.kampvuur.network.dto.ShowcaseResponseDto
import nl.wellevik.kampvuur.network.dto.UpdateDisplayNameRequest
import nl.wellevik.kampvuur.network.dto.UpdateDisplayNameResponse

/**
 * Keeps badge and profile data in maps keyed by member id, held in one ProfielStaat per Backend
 * that staat creates on first use. The test helpers badge and kenToe fill the catalogue and the
 * earned badges. The badge routes then build their answers from those same maps, so a key must be
 * added with badge before a member who earned it is read. The details routes keep address and
 * birthday, and they work out the age only when a year was given. Renaming adds the old name to
 * vorigeNamen before the new one is set.
 */
class ProfielStaat {
    val catalogus = mutableListOf<CatalogBadgeDto>()
    /** Member id → badge key → when it was earned. */
    val behaald = mutableMapOf<Int, LinkedHashMap<String, String>>()
    val gekozen = mutableMapOf<Int, String>()
    val vitrine = mutableMapOf<Int, List<String>>()
    val vorigeNamen = mutableMapOf<Int, MutableList<String>>()
    val adres = mutableMapOf<Int, AddressOut>()
    val verjaardag = mutableMapOf<Int, BirthdateOut>()
}

val Backend.profiel: ProfielStaat get() = staat(ProfielStaat::class) { ProfielStaat() }

/** A badge in the catalogue. */
fun Backend.badge(key: String, label: String, emoji: String) = synchronized(this) {
    profiel.catalogus += CatalogBadgeDto(key, emoji, label, description = "Verdien $label")
}

/** [lid] earns the catalogue badge [key]. */
fun Backend.kenToe(lid: Lid, key: String) = synchronized(this) {
    profiel.behaald.getOrPut(lid.id) { linkedMapOf() }[key] = Instant.now().toString()
}

private fun Backend.badges(lid: Lid): MemberBadgesDto {
    val behaald = profiel.behaald[lid.id].orEmpty()
    fun earned(key: String) = profiel.catalogus.first { it.key == key }.let {
        EarnedBadgeDto(it.key, it.label, it.emoji, it.imageUrl, it.description, earnedAt = behaald[key])
    }
    return MemberBadgesDto(
        earned = behaald.keys.map { earned(it) },
        showcase = profiel.vitrine[lid.id].orEmpty().map { earned(it) },
        selected = profiel.gekozen[lid.id],
        username = lid.gebruikersnaam,
        previousNames = profiel.vorigeNamen[lid.id].orEmpty(),
        earnedCount = behaald.size,
        totalCount = profiel.catalogus.size,
    )
}

private fun Backend.details(lid: Lid): MemberDetailsOut {
    val verjaardag = profiel.verjaardag[lid.id]
    return MemberDetailsOut(
        memberId = lid.id,
        memberName = lid.naam,
        address = profiel.adres[lid.id],
        birthdate = verjaardag,
        age = verjaardag?.year?.let { Period.between(LocalDate.of(it, verjaardag.month, verjaardag.day), LocalDate.now()).years },
    )
}

fun Backend.profielRoutes() {
    route("GET", "api/badges/catalog") {
        json(BadgeCatalogResponseDto(staticBadges = backend.profiel.catalogus.toList(), totalCount = backend.profiel.catalogus.size))
    }
    route("GET", "api/badges/mine") { json(backend.badges(lid!!)) }
    route("GET", "api/badges/{member_id}") {
        val ander = backend.leden.firstOrNull { it.id == parameters["member_id"]?.toIntOrNull() }
            ?: return@route fout(404, "Lid niet gevonden")
        json(backend.badges(ander))
    }

    route("POST", "api/badges/select") {
        val key = inhoud<SelectBadgeRequestDto>().badgeKey
        if (key == null) {
            backend.profiel.gekozen -= lid!!.id
        } else {
            if (key !in backend.profiel.behaald[lid!!.id].orEmpty()) return@route fout(400, "Die badge heb je niet")
            backend.profiel.gekozen[lid.id] = key
        }
        json(SelectBadgeResponseDto(backend.profiel.gekozen[lid.id]))
    }

    route("POST", "api/badges/showcase") {
        val keys = inhoud<ShowcaseRequestDto>().badgeKeys
        if (keys.size > 3) return@route fout(400, "Maximaal drie badges in je vitrine")
        if (keys.any { it !in backend.profiel.behaald[lid!!.id].orEmpty() }) return@route fout(400, "Die badge heb je niet")
        backend.profiel.vitrine[lid!!.id] = keys.distinct()
        json(ShowcaseResponseDto(keys.distinct()))
    }

    route("GET", "api/members/me/details") { json(backend.details(lid!!)) }
    route("GET", "api/members/{member_id}/details") {
        val ander = backend.leden.firstOrNull { it.id == parameters["member_id"]?.toIntOrNull() }
            ?: return@route fout(404, "Lid niet gevonden")
        json(backend.details(ander))
    }

    // Only the keys present change; an explicit null clears that part.
    route("PATCH", "api/members/me/details") {
        val patch = inhoud<JsonObject>()
        val p = backend.profiel
        patch["birthdate"]?.let { b ->
            if (b is JsonNull) {
                p.verjaardag -= lid!!.id
            } else {
                val d = BackendJson.decodeFromJsonElement(BirthdateIn.serializer(), b)
                try {
                    MonthDay.of(d.month, d.day)
                    d.year?.let { LocalDate.of(it, d.month, d.day) }
                } catch (e: DateTimeException) {
                    return@route fout(422, "Die datum bestaat niet")
                }
                p.verjaardag[lid!!.id] = BirthdateOut(d.day, d.month, d.year)
            }
        }
        patch["address"]?.let { a ->
            if (a is JsonNull) {
                p.adres -= lid!!.id
            } else {
                val n = BackendJson.decodeFromJsonElement(AddressIn.serializer(), a)
                p.adres[lid!!.id] = AddressOut(n.street, n.postalCode, n.city, n.country, n.note)
            }
        }
        json(backend.details(lid!!))
    }

    route("PATCH", "api/members/me") {
        val naam = inhoud<UpdateDisplayNameRequest>().name.trim()
        if (naam.isEmpty()) return@route fout(422, "Naam is verplicht")
        backend.profiel.vorigeNamen.getOrPut(lid!!.id) { mutableListOf() } += lid.naam
        lid.naam = naam
        json(UpdateDisplayNameResponse(lid.id, lid.naam))
    }
}

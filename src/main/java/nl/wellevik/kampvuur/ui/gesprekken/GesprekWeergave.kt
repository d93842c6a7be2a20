package nl.wellevik.kampvuur.ui.gesprekken

/** De volgorde waarin de markeringen van een rij vooraan getoond worden. */
val toonVolgorde = listOf(
    GesprekMarkering.SleutelGewijzigd,
    GesprekMarkering.SpoilerpoortDicht,
    GesprekMarkering.Besloten,
    GesprekMarkering.Gedempt,
)

/**
 * Het teken van elke aanwezige markering met een spatie erachter, in [toonVolgorde]. Leeg als er
 * geen markering is.
 */
fun markeringPrefix(markeringen: List<GesprekMarkering>): String =
    toonVolgorde.filter { markering -> markering in markeringen }.joinToString("") { "${it.teken} " }


/**
 * Bouwt één rij uit de ruwe [rij][GesprekRij] en de berekende [context]: de naam, het beeld, de
 * markeringen.
 */
fun gesprekWeergave(rij: GesprekRij, context: GesprekContext): GesprekWeergave = when (rij) {
    is GesprekRij.Kanaal -> {
        // A channel whose id is in the closed-gate set gets the spoiler-gate marker, a preview
        // built with that flag, and opent=false. All three come from this one value so they cannot
        // disagree.
        val gesloten = rij.kanaal.id in context.poortDichtIds
        GesprekWeergave(
            sleutel = rij.sleutel,
            soort = rij.soort,
            doelId = rij.doelId,
            naam = rij.kanaal.name,
            beeld = GesprekBeeld.Kanaal(icoon = rij.kanaal.icon, heeftVoice = rij.kanaal.hasVoice),
            markeringen = buildList {
                // The order of adding doesn't matter for display, since markeringPrefix reorders
                // by toonVolgorde. For example, [Besloten, SpoilerpoortDicht] still shows the gate
                // sign first.
                if (gesloten) add(GesprekMarkering.SpoilerpoortDicht)
                if (rij.kanaal.besloten) add(GesprekMarkering.Besloten)
            },
            voorproefje = voorproefjeVoorKanaal(rij.kanaal, gesloten, context.eigenMemberId),
            // De voice-regel wint het van het server-onderwerp; een leeg onderwerp telt niet mee.
            spraakonderdeel = context.voiceRegelPerKanaal[rij.kanaal.id]
                ?: rij.kanaal.description?.takeIf { it.isNotBlank() },
            tijd = context.tijdPerSleutel[rij.sleutel],
            ongelezen = rij.ongelezen,
            favoriet = rij.favoriet,
            opent = !gesloten,
        )
    }
    is GesprekRij.Prive -> {
        // A member missing from ledenById is not an error. The name falls back to "Lid <id>", and
        // the avatar gets a null URL and "?" as its name.
        val lid = context.ledenById[rij.gesprek.memberId]
        GesprekWeergave(
            sleutel = rij.sleutel,
            soort = rij.soort,
            doelId = rij.doelId,
            naam = lid?.name ?: "Lid ${rij.gesprek.memberId}",
            beeld = GesprekBeeld.Persoon(
                avatarUrl = lid?.avatarUrl,
                naam = lid?.name ?: "?",
                memberId = rij.gesprek.memberId,
            ),
            markeringen = buildList {
                // Key changes are tracked per member id. Every private row with that member gets
                // the marker, not only one conversation.
                if (rij.gesprek.memberId in context.gewijzigdeSleutels) {
                    add(GesprekMarkering.SleutelGewijzigd)
                }
                // Muting is only marked on private rows. A channel row never carries Gedempt.
                if (rij.gesprek.gedempt) add(GesprekMarkering.Gedempt)
            },
            voorproefje = voorproefjeVoorPrive(
                gesprek = rij.gesprek,
                apparaatVergrendeld = context.apparaatVergrendeld,
                ontsleuteld = context.ontsleuteldeVoorproefjes[rij.gesprek.memberId],
            ),
            spraakonderdeel = null,
            tijd = context.tijdPerSleutel[rij.sleutel],
            ongelezen = rij.ongelezen,
            favoriet = rij.favoriet,
            // Een privé-rij is nooit gesloten.
            opent = true,
        )
    }
}

/** Eén gespreksrij zoals het scherm hem toont. */
data class GesprekWeergave(
    val sleutel: String,
    val soort: String,
    val doelId: Int,
    val naam: String,
    val beeld: GesprekBeeld,
    val markeringen: List<GesprekMarkering>,
    val voorproefje: Voorproefje,
    /** Wie er in voice praat, of het onderwerp van het kanaal. */
    val spraakonderdeel: String?,
    val tijd: String?,
    val ongelezen: Int,
    val favoriet: Boolean,
    /** Vals zolang de spoilerpoort dicht staat. */
    val opent: Boolean,
)

package nl.wellevik.kampvuur.ui.location

import nl.wellevik.kampvuur.data.kaart.KaartFilters
import nl.wellevik.kampvuur.data.kaart.KaartLaag
import nl.wellevik.kampvuur.data.kaart.KaartLagen
import nl.wellevik.kampvuur.data.location.haversineMeters
import nl.wellevik.kampvuur.location.LocationSharingRules
import nl.wellevik.kampvuur.network.dto.KaartFotoDto
import nl.wellevik.kampvuur.network.dto.KaartPlekDto
import nl.wellevik.kampvuur.network.dto.LocationMemberDto
import nl.wellevik.kampvuur.network.dto.LocationStatusDto

/**
 * Every derived property below is recomputed from these fields, so a selected id or key that no
 * longer matches a loaded item yields null instead of a stale object.
 */
data class LocationUiState(
    val isLoading: Boolean = true,
    /** Eigen sharing-status. */
    val myStatus: LocationStatusDto = LocationStatusDto(),
    val myPlaceLabel: String? = null,
    val members: List<LocationMemberDto> = emptyList(),
    /** place_id → naam. */
    val placeLabels: Map<Int, String> = emptyMap(),
    val groupSize: Int = 0,
    /** Foutmelding van een mislukte actie; null = geen. */
    val error: String? = null,
    /** Reden van de laatste mislukte deel-poging; null = geen. */
    val lastFailureReason: String? = null,
    /** Het leden-paneel is opengeklapt. */
    val panelOpen: Boolean = false,
    /** Het lid waarop je tikte; null = geen. */
    val selectedMemberId: Int? = null,
    /** Gedeelde foto's/herinneringen voor de kaart. */
    val fotos: List<KaartFotoDto> = emptyList(),
    /** De foto-fetch is mislukt — los van "geladen, leeg". */
    val fotosMislukt: Boolean = false,
    /** Plekken op de kaart. */
    val plekken: List<KaartPlekDto> = emptyList(),
    /** De plekken-fetch is mislukt. */
    val plekkenMislukt: Boolean = false,
    /** De fotolaag ontbreekt; zie [beschikbareLagen]. */
    val fotosOntbreken: Boolean = false,
    /** De plekkenlaag ontbreekt; zie [beschikbareLagen]. */
    val plekkenOntbreken: Boolean = false,
    /** Toon-filters over de opgehaalde sets. */
    val filters: KaartFilters = KaartFilters(),
    /** Welke foto-cluster op de kaart gekozen is (sleutel); zie [gekozenFoto]. */
    val gekozenFotoSleutel: String? = null,
    /** Welke plek gekozen is (id); zie [gekozenPlek]. */
    val gekozenPlekId: Int? = null,
    /** De persoonlijke plek-lijst staat open. */
    val plekkenlijstOpen: Boolean = false,
    /** Het plek-concept in bewerking; null = geen. */
    val concept: PlekConcept? = null,
) {
    /**
     * Leden gesorteerd op afstand vanaf je eigen positie — dichtstbij eerst.
     * Zonder eigen positie: gewone volgorde.
     */
    val membersSortedByDistance: List<LocationMemberDto>
        get() {
            val myLat = myStatus.latitude
            val myLng = myStatus.longitude
            // Both coordinates must be present to measure distance; with either one null the
            // members keep the order they arrived in.
            if (myLat == null || myLng == null) return members
            // A new sorted list is built on every read of this property, so callers that read it
            // repeatedly pay the sort each time.
            return members.sortedBy { lid ->
                // sortedBy is stabiel: gelijke afstanden houden hun volgorde.
                haversineMeters(myLat, myLng, lid.latitude, lid.longitude)
            }
        }

    /** Het lid waarop is getikt; null bij geen/onbekend lid. */
    val selectedMember: LocationMemberDto?
        get() = selectedMemberId?.let { id -> members.firstOrNull { it.memberId == id } }

    /** Kaart staat dicht: je mag de kaart niet zien en er zijn geen leden. */
    val mapClosed: Boolean get() = !myStatus.canViewMap && members.isEmpty()

    /** Staat de Live-laag aan in de filters? */
    val toontLive: Boolean get() = filters.toont(KaartLaag.LIVE)

    /** De lagen voor de filter-chips: Live altijd; Foto's/Herinneringen en Plekken
     *  alleen als hun laag niet ontbreekt. */
    val beschikbareLagen: List<KaartLaag>
        get() = KaartLaag.entries.filter { laag ->
            when (laag) {
                // Live stays selectable even when both other layers are missing, so the chip list
                // is never empty.
                KaartLaag.LIVE -> true
                // Photos and memories share one fetch, so a missing photo layer hides both chips
                // together.
                KaartLaag.FOTOS, KaartLaag.HERINNERINGEN -> !fotosOntbreken
                KaartLaag.PLEKKEN -> !plekkenOntbreken
            }
        }

    /** De leden op de kaart: alleen met Live aan, dichtstbij eerst. */
    val zichtbareLeden: List<LocationMemberDto>
        get() = if (toontLive) membersSortedByDistance else emptyList()

    /** Foto's/herinneringen die door de filters heen komen. */
    val zichtbareFotos: List<KaartFotoDto>
        get() = KaartLagen.zichtbareFotos(fotos, filters)

    /** Plekken die door de filters heen komen. */
    val zichtbarePlekken: List<KaartPlekDto>
        get() = if (filters.toont(KaartLaag.PLEKKEN)) plekken else emptyList()

    /** De gekozen foto-cluster (via sleutel) — null als niets gekozen of niet gevonden. */
    val gekozenFoto: KaartFotoDto?
        get() = gekozenFotoSleutel?.let { sleutel -> fotos.firstOrNull { it.sleutel == sleutel } }

    /** De gekozen plek (via id) — null als niets gekozen of niet gevonden. */
    val gekozenPlek: KaartPlekDto?
        get() = gekozenPlekId?.let { id -> plekken.firstOrNull { it.id == id } }

    /**
     * Het deel-probleem om te tonen: delen loopt op een ander apparaat, of de laatste
     * poging faalde terwijl delen actief is; anders null.
     */
    val sharingProblem: SharingProblem?
        get() = when {
            // The other-device check wins over a failed attempt: when both apply, only OtherDevice
            // is shown, so the order of these branches decides what the user sees.
            LocationSharingRules.stopReason(myStatus) != null ->
                SharingProblem.OtherDevice(myStatus.activeDeviceLabel)
            // A stored failure reason is only shown while sharing is active now; once sharing
            // stops, the stale reason stays in state but produces no problem.
            lastFailureReason != null && myStatus.activeNow -> SharingProblem.Failure(lastFailureReason)
            else -> null
        }

}

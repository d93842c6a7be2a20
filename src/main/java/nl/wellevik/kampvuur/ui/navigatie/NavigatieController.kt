package nl.wellevik.kampvuur.ui.navigatie

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.SaveableStateHolder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import nl.wellevik.kampvuur.data.navigatie.NavigatieVoorkeuren
import nl.wellevik.kampvuur.ui.navigatie.regels.balkSleuven
import nl.wellevik.kampvuur.ui.navigatie.regels.sleuvenNaarIds
import nl.wellevik.kampvuur.ui.navigatie.regels.sleuvenVanIds

/**
 * De state machine van de haard-navigatie.
 *
 * UI-state zit in `mutableStateOf` (haard open, aanpassen, uitleg, de huidige functie, …)
 * zodat Compose opnieuw tekent bij elke wijziging. Persistentie gaat via
 * [NavigatieVoorkeuren], asynchroon in [scope].
 */
class NavigatieController(
    private val voorkeuren: NavigatieVoorkeuren,
    private val scope: CoroutineScope,
    private val volledigScherm: VolledigSchermRegister,
    private val schermToestand: SaveableStateHolder,
) {
    /* ── Kijker-context ───────────────────────────────────────────────────── */
    internal var rol: String by mutableStateOf("")
    internal var isLanAccount: Boolean by mutableStateOf(false)

    /* ── Navigatie-persistente state ──────────────────────────────────────── */
    var huidige: Functie by mutableStateOf(Functie.start)
        private set

    /** In-memory backstack voor [gaTerug], maximaal 16 items. */
    private val geschiedenis = mutableStateListOf<Functie>()

    /* ── UI-state ─────────────────────────────────────────────────────────── */
    var haardOpen by mutableStateOf(false)
        private set

    var aanpassenOpen by mutableStateOf(false)
        private set

    var uitlegOpen by mutableStateOf(false)
        private set

    /** Default true tot de opslag gelezen is, zodat de uitleg niet te vroeg opent. */
    private var uitlegAlGetoond by mutableStateOf(true)

    /** `null` zolang er geen opgeslagen volgorde bekend is. */
    private var opgeslagenBalkIds: List<String>? by mutableStateOf(null)
    /**
     * False until leesOpslag finishes, so that before then balk shows an empty bar rather than
     * briefly flashing the standard bar.
     */
    private var opslagGelezen by mutableStateOf(false)

    var gezienIds: Set<String> by mutableStateOf(emptySet())
        private set

    /**
     * De "klap terug naar wortel"-epoch per functie, opgehoogd door [klapTerugNaarWortel].
     * Default 0 (nooit geklapt).
     */
    private val wortelEpochs = mutableStateMapOf<String, Int>()

    /** Zichtbare functies voor de huidige rol en accountsoort. */
    val zichtbaar: List<Functie> get() = zichtbareFuncties(rol, isLanAccount)

    /** De balk-sleuven. `null` = lege sleuf. */
    val balk: List<Functie?>
        get() {
            val ids = opgeslagenBalkIds
            if (ids == null) {
                // Niets opgeslagen: standaardbalk zodra de opslag gelezen is, tot dan leeg.
                val basis = if (opslagGelezen) Functie.standaardBalk else emptyList()
                return balkSleuven(basis)
            }
            return sleuvenVanIds(ids).map { sleuf ->
                // Niet meer toegestaan (bv. ingetrokken) ⇒ lege sleuf, geen auto-herschik.
                if (sleuf != null && sleuf !in zichtbaar) null else sleuf
            }
        }

    /* ── Navigatie ────────────────────────────────────────────────────────── */

    fun gaNaar(functie: Functie, naarWortel: Boolean = false) {
        // Closing the hearth also closes the explanation, because sluitHaard resets both.
        sluitHaard()
        aanpassenOpen = false
        // Laat de paginaketen op de wortel openen.
        if (naarWortel) klapTerugNaarWortel(functie)
        // Navigating to the function already shown changes neither history nor the full-screen
        // register, but it is still marked as seen and persisted.
        if (functie != huidige) {
            // Wis het volledig-scherm-register vóór we naar een andere functie gaan.
            volledigScherm.leeg()
            // Onthoud waar we vandaan kwamen.
            geschiedenis.add(huidige)
            // Drops the oldest entry once the history holds 17, so gaTerug can go back at most 16
            // steps.
            if (geschiedenis.size > 16) geschiedenis.removeAt(0)
            huidige = functie
        }
        // Checked first so gezienIds is only replaced, and Compose only redraws, when the id is
        // new.
        if (functie.id !in gezienIds) gezienIds = gezienIds + functie.id
        scope.launch {
            voorkeuren.markeerGezien(functie.id, System.currentTimeMillis())
            voorkeuren.zetLaatsteFunctieId(functie.id)
        }
    }

    /** Terug in de backstack. Niets te doen ⇒ false. */
    fun gaTerug(): Boolean {
        // An empty history returns false so the caller can handle back itself.
        val vorige = geschiedenis.removeLastOrNull() ?: return false
        volledigScherm.leeg()
        huidige = vorige
        scope.launch { voorkeuren.zetLaatsteFunctieId(vorige.id) }
        return true
    }

    /**
     * Gooit de bewaarde schermtoestand van [functie] weg en hoogt haar epoch op,
     * zodat de paginaketen vers op de wortel opent.
     */
    fun klapTerugNaarWortel(functie: Functie) {
        // Removed before the epoch is raised, so the chain that recomposes under the new epoch
        // finds no saved state.
        schermToestand.removeState(functie.id)
        // A missing entry counts as 0, so the first collapse gives epoch 1 and differs from the
        // default 0 returned by wortelEpoch.
        wortelEpochs[functie.id] = (wortelEpochs[functie.id] ?: 0) + 1
    }

    /** De klap-epoch van een functie (0 = nooit geklapt). */
    internal fun wortelEpoch(functie: Functie): Int = wortelEpochs[functie.id] ?: 0

    /** De holder van de schermtoestand. */
    internal val toestandHouder: SaveableStateHolder get() = schermToestand

    /* ── De haard ─────────────────────────────────────────────────────────── */

    fun openHaard() {
        // Already open: the explanation check is skipped, so it can only be triggered on a real
        // open.
        if (haardOpen) return
        haardOpen = true
        if (!uitlegAlGetoond) {
            uitlegOpen = true
            // Set immediately instead of waiting for the store, so opening the hearth again during
            // the write does not show the explanation twice.
            uitlegAlGetoond = true
            scope.launch { voorkeuren.markeerUitlegGetoond() }
        }
    }

    fun sluitHaard() {
        haardOpen = false
        uitlegOpen = false
    }

    fun sluitUitleg() {
        uitlegOpen = false
    }

    /** Midden-knop: sluit een open haard, ga anders naar het vuur of open daar de haard. */
    fun vuurknopTik() {
        when {
            haardOpen -> sluitHaard()
            // Going to the fire from elsewhere always starts at its root.
            huidige != Functie.Vuur -> gaNaar(Functie.Vuur, naarWortel = true)
            else -> openHaard()
        }
    }

    /** Lang indrukken opent de haard als die nog dicht is. */
    fun vuurknopLangIndrukken() {
        if (!haardOpen) openHaard()
    }

    /* ── Aanpassen ────────────────────────────────────────────────────────── */

    fun openAanpassen() {
        aanpassenOpen = true
    }

    fun sluitAanpassen() {
        aanpassenOpen = false
    }

    fun bewaarBalk(nieuweBalk: List<Functie?>) {
        // The saved bar is also shown at once, before the asynchronous write finishes.
        val ids = sleuvenNaarIds(nieuweBalk)
        opgeslagenBalkIds = ids
        aanpassenOpen = false
        scope.launch { voorkeuren.zetBalkIds(ids) }
    }

    /* ── Opslag lezen ─────────────────────────────────────────────────────── */

    internal suspend fun leesOpslag() {
        // Only the first value of each preference flow is read; later changes in storage don't
        // reach this controller except through its own setters.
        opgeslagenBalkIds = voorkeuren.balkIds.first()
        gezienIds = voorkeuren.gezienOp.first().keys
        uitlegAlGetoond = voorkeuren.uitlegGetoond.first()
        val laatste = voorkeuren.laatsteFunctieId.first()?.let { Functie.vanId(it) }
        // A stored function that the current role can no longer see is ignored, and huidige keeps
        // its current value.
        if (laatste != null && laatste in zichtbaar) huidige = laatste
        // Set last, so balk only falls back to the standard bar once the stored bar ids have
        // already been applied.
        opslagGelezen = true
    }
}

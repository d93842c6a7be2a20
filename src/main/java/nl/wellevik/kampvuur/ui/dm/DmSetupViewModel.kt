/*
 * Drives the setup screen for the private-message identity. On creation it asks the repository
 * whether the server already holds a key and picks the start step. From there it either creates a
 * new identity or restores one on a new device. Creating generates the identity on the device,
 * shows the recovery code, checks it and then publishes, with or without a vault. Restoring
 * fetches the vault and the member's own key history. Every handler publishes a modified copy of
 * one state object, and pendingIdentity carries the generated keys from showing to publishing
 * until a publish succeeds.
 */
package nl.wellevik.kampvuur.ui.dm

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import nl.wellevik.kampvuur.data.dm.DmPendingIdentity
import nl.wellevik.kampvuur.data.dm.DmRepository
import nl.wellevik.kampvuur.data.dm.crypto.RecoveryCode
import nl.wellevik.kampvuur.data.util.ApiResult

/**
 * Logica en state voor het aanmaken/herstellen van de privébericht-identiteit.
 */
class DmSetupViewModel(
    private val dmRepository: DmRepository,
    private val currentMemberId: Int,
) : ViewModel() {

    /**
     * Only this class writes the state; the UI sees the read-only view below.
     */
    private val _uiState = MutableStateFlow(DmSetupUiState())
    val uiState: StateFlow<DmSetupUiState> = _uiState.asStateFlow()

    /** De nog te publiceren identiteit gedurende het aanmaak-flow; null daarbuiten. */
    private var pendingIdentity: DmPendingIdentity? = null

    init {
        // Runs once per ViewModel instance, so the start step is known without the screen asking
        // for it.
        refreshStatus()
    }

    /**
     * Haalt opnieuw op of deze account al een publieke sleutel op de server heeft, en bepaalt daarmee
     * het startscherm.
     */
    fun refreshStatus() {
        viewModelScope.launch {
            // Clearing fout stops an earlier error from showing while the new status loads.
            _uiState.value = _uiState.value.copy(step = DmSetupStep.LADEN, fout = null)
            // A failed status call still lands on KIEZEN, showing the server's detail or a fixed
            // message.
            when (val status = dmRepository.getStatus()) {
                is ApiResult.Success -> {
                    val s = status.value
                    // Worked cases: no key on the server gives KIEZEN, a key on the server plus a
                    // local identity gives KLAAR, and a key on the server without a local identity
                    // gives HERSTELLEN.
                    val step = when {
                        !s.heeftSleutel -> DmSetupStep.KIEZEN
                        // Sleutel staat op de server, maar de identiteit ontbreekt op dit apparaat.
                        !dmRepository.hasLocalIdentity() -> DmSetupStep.HERSTELLEN
                        else -> DmSetupStep.KLAAR
                    }
                    _uiState.value = _uiState.value.copy(
                        step = step,
                        heeftKluisOpServer = s.heeftKluis,
                    )
                }
                is ApiResult.Failure -> _uiState.value = _uiState.value.copy(
                    step = DmSetupStep.KIEZEN,
                    fout = status.detail ?: "Kon de status van privéberichten niet ophalen",
                )
            }
        }
    }

    // ---- Richting A: aanmaken ----

    /** Start aanmaken: genereert sleutels én herstelcode op het apparaat (nog lokaal) en toont die. */
    fun onStartAanmaken() {
        // Each call generates a new identity, so restarting the flow replaces the earlier keys and
        // their recovery code.
        val pending = dmRepository.prepareNewIdentity()
        pendingIdentity = pending
        // The checkbox and confirmation fields are reset so a restarted flow keeps no ticks or
        // input from the previous code.
        _uiState.value = _uiState.value.copy(
            step = DmSetupStep.AANMAKEN_TONEN,
            recoveryCodeDisplay = RecoveryCode.formatForDisplay(pending.recoveryCode),
            heeftCodeOpgeslagenAangevinkt = false,
            bevestigingsinvoer = "",
            bevestigingsfout = false,
            fout = null,
        )
    }

    /** Checkbox "ik heb 'm opgeslagen". */
    fun onCodeOpgeslagenAangevinkt(isChecked: Boolean) {
        _uiState.value = _uiState.value.copy(heeftCodeOpgeslagenAangevinkt = isChecked)
    }

    /** Naar de tweede bevestigingsstap. */
    fun onGaNaarBevestigen() {
        // The input is emptied, so every visit to the confirmation step starts from blank.
        _uiState.value = _uiState.value.copy(
            step = DmSetupStep.AANMAKEN_BEVESTIGEN,
            bevestigingsinvoer = "",
            bevestigingsfout = false,
        )
    }

    fun onBevestigingsinvoerChange(value: String) {
        // Editing clears the mismatch flag, so the error disappears as soon as the user types.
        _uiState.value = _uiState.value.copy(bevestigingsinvoer = value, bevestigingsfout = false)
    }

    /**
     * Bevestigt de opgeslagen herstelcode en publiceert de publieke sleutel plus de versleutelde
     * kluis tegelijk.
     */
    fun confirmAndPublish() {
        // Without a pending identity, for example when creation never started, the call does
        // nothing.
        val pending = pendingIdentity ?: return
        // On a mismatch the user goes back to the step that shows the code, with the error flag
        // set.
        if (!pending.confirms(_uiState.value.bevestigingsinvoer)) {
            _uiState.value = _uiState.value.copy(
                bevestigingsfout = true,
                step = DmSetupStep.AANMAKEN_TONEN,
            )
            return
        }
        publish(pending, includeVault = true)
    }

    /**
     * Publiceert zonder herstelkluis.
     */
    fun onGeenHerstelcodeWillen() {
        // Reuses keys already generated in this flow; otherwise it generates them, so skipping
        // straight from KIEZEN also works.
        val pending = pendingIdentity ?: dmRepository.prepareNewIdentity().also { pendingIdentity = it }
        publish(pending, includeVault = false)
    }

    private fun publish(pending: DmPendingIdentity, includeVault: Boolean) {
        // bezig is set synchronously, before the network call starts.
        _uiState.value = _uiState.value.copy(bezig = true, fout = null)
        viewModelScope.launch {
            when (val result = dmRepository.publishIdentity(pending, includeVault = includeVault)) {
                is ApiResult.Success -> {
                    // The pending identity is cleared only on success. After a failure it stays,
                    // so a retry publishes the same keys and the same code.
                    pendingIdentity = null
                    _uiState.value = _uiState.value.copy(
                        step = DmSetupStep.KLAAR,
                        recoveryCodeDisplay = null,
                        bezig = false,
                    )
                }
                is ApiResult.Failure -> _uiState.value = _uiState.value.copy(
                    bezig = false,
                    fout = result.detail
                        ?: "Kon de sleutel niet publiceren \u2014 probeer het opnieuw, dezelfde code blijft geldig",
                )
            }
        }
    }

    // ---- Richting B: herstellen vanaf een nieuw apparaat ----

    fun onHerstelcodeInvoerChange(value: String) {
        // Editing the code clears any earlier error.
        _uiState.value = _uiState.value.copy(herstelcodeInvoer = value, fout = null)
    }

    /**
     * Begint volledig opnieuw met een nieuwe identiteit, zonder herstelkluis.
     */
    fun onAllesKwijtOpnieuwBeginnen() {
        // Unlike onGeenHerstelcodeWillen, this always generates fresh keys and discards any
        // pending identity.
        val pending = dmRepository.prepareNewIdentity()
        pendingIdentity = pending
        publish(pending, includeVault = false)
    }

    /** Herstelt de bestaande identiteit met de ingevoerde herstelcode. */
    fun onHerstellenBevestigen() {
        // Only the normalized form is validated and used to open the vault.
        val code = RecoveryCode.normalize(_uiState.value.herstelcodeInvoer)
        // An invalid code stops here, before any network call.
        if (!RecoveryCode.isValid(code)) {
            _uiState.value = _uiState.value.copy(
                fout = "Dat is geen geldige herstelcode \u2014 controleer of je 'm volledig hebt overgetypt",
            )
            return
        }
        _uiState.value = _uiState.value.copy(bezig = true, fout = null)
        viewModelScope.launch {
            // The vault is fetched first, then the key history. Either failure stops with its own
            // message. For a result that is neither Success nor Failure, the cast gives null and
            // the fixed text is shown.
            val vaultResult = dmRepository.getVault()
            if (vaultResult !is ApiResult.Success) {
                _uiState.value = _uiState.value.copy(
                    bezig = false,
                    fout = (vaultResult as? ApiResult.Failure)?.detail ?: "Kon de kluis niet ophalen",
                )
                return@launch
            }
            val keysResult = dmRepository.getKeysFor(currentMemberId)
            if (keysResult !is ApiResult.Success) {
                _uiState.value = _uiState.value.copy(
                    bezig = false,
                    fout = (keysResult as? ApiResult.Failure)?.detail ?: "Kon je sleutelgeschiedenis niet ophalen",
                )
                return@launch
            }
            // Gets a Boolean back. False means this code does not open the fetched vault.
            val opened = dmRepository.openVaultAndRestore(
                recoveryCode = code,
                vault = vaultResult.value,
                ownKeyVersions = keysResult.value.geschiedenis,
            )
            // A successful restore empties the typed code and ends at KLAAR.
            if (opened) {
                _uiState.value = _uiState.value.copy(
                    step = DmSetupStep.KLAAR,
                    herstelcodeInvoer = "",
                    bezig = false,
                )
            } else {
                _uiState.value = _uiState.value.copy(
                    bezig = false,
                    fout = "Deze code opent de kluis niet \u2014 controleer of je 'm goed hebt overgetypt",
                )
            }
        }
    }
}

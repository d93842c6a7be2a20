package nl.wellevik.kampvuur.ui.navigatie

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveableStateHolder
import nl.wellevik.kampvuur.data.navigatie.NavigatieVoorkeuren

/**
 * De [NavigatieController] van de schil: één per compositie, met de rol en accountsoort van de
 * kijker bijgehouden; de opslag wordt één keer gelezen.
 */
@Composable
fun rememberNavigatieController(
    voorkeuren: NavigatieVoorkeuren,
    register: VolledigSchermRegister,
    rol: String,
    isLanAccount: Boolean,
): NavigatieController {
    val scope = rememberCoroutineScope()
    val schermToestand = rememberSaveableStateHolder()
    val controller = remember(voorkeuren, register) {
        NavigatieController(voorkeuren, scope, register, schermToestand).also {
            // Set before the first read, so leesOpslag already checks the stored function against
            // the right role.
            it.rol = rol
            it.isLanAccount = isLanAccount
        }
    }
    SideEffect {
        controller.rol = rol
        controller.isLanAccount = isLanAccount
    }
    LaunchedEffect(controller) { controller.leesOpslag() }
    return controller
}

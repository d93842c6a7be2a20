package nl.wellevik.kampvuur.ui.navigatie

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.staticCompositionLocalOf

/**
 * Houdt bij welke schermen nu volledig scherm willen (bijv. een game of de dagquiz tijdens het
 * spelen); zolang er één is, verdwijnt de balk.
 */
class VolledigSchermRegister {
    private val sleutels = mutableStateListOf<String>()

    /** Of er nu een scherm volledig scherm wil. */
    val actief: Boolean get() = sleutels.isNotEmpty()

    fun meldAan(sleutel: String) {
        if (sleutel !in sleutels) sleutels.add(sleutel)
    }

    fun meldAf(sleutel: String) {
        sleutels.remove(sleutel)
    }

    /** Alles wissen, bij het wisselen van functie. */
    fun leeg() {
        sleutels.clear()
    }
}

/** Het register van de schil; `null` buiten de schil. */
val LocalVolledigSchermRegister = staticCompositionLocalOf<VolledigSchermRegister?> { null }

/** Vraagt volledig scherm zolang dit in de compositie staat. */
@Composable
fun VolledigScherm(sleutel: String) {
    val register = LocalVolledigSchermRegister.current
    DisposableEffect(register, sleutel) {
        register?.meldAan(sleutel)
        onDispose { register?.meldAf(sleutel) }
    }
}

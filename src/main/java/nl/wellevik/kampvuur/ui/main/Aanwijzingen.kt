/*
 * Holds pending navigation targets as Compose mutableStateOf fields, so any composable that reads
 * one recomposes when it changes. All fields start as null, and null means there is no target.
 */
package nl.wellevik.kampvuur.ui.main

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import nl.wellevik.kampvuur.ui.profile.settings.SettingsSubscreen

/**
 * Openstaande navigatiedoelen, elk als observeerbare state. leeg() zet ze
 * allemaal weer op null.
 */
class Aanwijzingen {
    var kanaalId by mutableStateOf<Int?>(null)
    var berichtId by mutableStateOf<Int?>(null)
    var dmLidId by mutableStateOf<Int?>(null)
    var wensId by mutableStateOf<Int?>(null)
    var wensVoorinvulling by mutableStateOf<String?>(null)
    var afspraakId by mutableStateOf<Int?>(null)
    var prikkerId by mutableStateOf<Int?>(null)
    var quoteId by mutableStateOf<Int?>(null)
    var albumId by mutableStateOf<Int?>(null)
    var quizSessieId by mutableStateOf<Int?>(null)
    var instellingenSubscherm by mutableStateOf<SettingsSubscreen?>(null)
    var nummerId by mutableStateOf<Int?>(null)
    internal var muziekChip by mutableStateOf<MusicChip?>(null)

    /**
     * Sets all thirteen fields back to null, including the internal muziekChip. A field added to
     * the class must also be added here, or it keeps its value through the reset.
     */
    fun leeg() {
        kanaalId = null; berichtId = null; dmLidId = null
        wensId = null; wensVoorinvulling = null; afspraakId = null; prikkerId = null
        quoteId = null; albumId = null
        quizSessieId = null
        instellingenSubscherm = null
        nummerId = null; muziekChip = null
    }
}

package nl.wellevik.kampvuur.deel

/**
 * Een van een andere app ontvangen bestand dat de gebruiker richting een doel wil sturen. `uri` is
 * de gedeelde content-URI; [doel] blijft `null` tot er een doel gekozen is.
 */
data class GedeeldeBijlage(
    val id: Long,
    val uri: String,
    val naam: String,
    val doel: DeelDoel? = null,
)

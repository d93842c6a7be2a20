package nl.wellevik.kampvuur.network.dto

/**
 * Of [actorRole] een gebruiker met [targetRole] mag modereren:
 * `admin → alles`, `lid → alleen gasten`, overige rollen → nooit.
 */
fun canModerate(actorRole: String, targetRole: String): Boolean = when (actorRole) {
    "admin" -> true
    "lid" -> targetRole == "gast"
    else -> false
}

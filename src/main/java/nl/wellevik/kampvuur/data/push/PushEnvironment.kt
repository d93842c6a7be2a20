package nl.wellevik.kampvuur.data.push

/** Push-omgeving: productie of sandbox. */
object PushEnvironment { const val PRODUCTION = "production"; const val SANDBOX = "sandbox" }

package nl.wellevik.kampvuur.data.util

import nl.wellevik.kampvuur.network.ServerConfig

/** Resolves a path from the backend into a full URL, on the chosen server when one is set. */
fun absoluteUrl(path: String): String =
    (ServerConfig.overrideBaseUrl ?: "https://service.example/") + path.removePrefix("/")

package nl.wellevik.kampvuur.data.util

/** Resolves a path from the backend into a full URL. */
fun absoluteUrl(path: String): String =
    "https://service.example/" + path.removePrefix("/")

package nl.wellevik.kampvuur.network.upload

/** A hex SHA-256 over (up to) some number of bytes from a `content://` resource, and how many bytes were hashed. */
data class UriDigest(val sha256: String, val bytes: Long)

package nl.wellevik.kampvuur.data.dm

/**
 * Minimale veld-per-veld opslag voor de crypto-laag: platform-agnostisch
 * genoeg dat [DmKeyRecords] er json-blobs doorheen kan schrijven én
 * ontcijferen zonder te weten welke backend hem aanbiedt.
 */
internal interface DmKeyStorage {
    /**
     * Returns null when the key is absent; DmKeyRecords treats null as an empty list.
     */
    fun read(key: String): String?
    fun write(key: String, value: String)
    /**
     * Removing a missing key must be harmless, since migration and clearAll call it
     * unconditionally.
     */
    fun remove(key: String)
}

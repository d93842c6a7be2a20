/*
 * Holds one version's code, display name and list of note lines.
 */
package nl.wellevik.kampvuur.data.settings

data class ReleaseNote(val versionCode: Int, val versionName: String, val notes: List<String>)

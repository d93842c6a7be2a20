/*
 * Lists the three kinds a media viewer item can have.
 */
package nl.wellevik.kampvuur.ui.common.media

enum class MediaSoort { AFBEELDING, VIDEO, BESTAND }

package nl.wellevik.kampvuur.ui.channels.attachments

/**
 * De soort media van de bijlage, voor de "Slim verkleinen"-optie. Alleen video en foto krijgen
 * een schatting; `OTHER` heeft geen verklein-optie.
 */
enum class ShrinkableMedia { VIDEO, PHOTO, OTHER }

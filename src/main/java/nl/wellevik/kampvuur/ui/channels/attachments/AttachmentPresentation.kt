package nl.wellevik.kampvuur.ui.channels.attachments

/** UI-presentatie van een bijlage-soort. */
enum class AttachmentPresentation {
    /**
     * Each bijlage-kind maps to one of these; an unknown kind lands on FILE.
     */
    IMAGE,
    ANIMATED_IMAGE,
    STICKER,
    VIDEO,
    FILE,
}

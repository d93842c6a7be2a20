package nl.wellevik.kampvuur.data.dm

/** Resultaat van het uploaden van een DM-bijlage. */
data class DmAttachmentUploadResult(
    val bijlageId: Int,
    val fileKey: ByteArray,
    val blockCount: Int,
    val mimeType: String,
    val width: Int?,
    val height: Int?,
)

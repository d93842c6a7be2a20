package nl.wellevik.kampvuur.data.upload

import nl.wellevik.kampvuur.network.dto.AttachmentDto

/**
 * Voortgang van een kanaal-bijlage-upload:
 * [Running] -> eindigt in [Done] of [Failed].
 *
 * - Kleine bestanden gaan via één multipart-upload; voortgang bevat dan
 *   uitsluitend `VOORBEREIDEN` en `UPLOADEN`.
 * - Grote bestanden gaan via het resumable-upload-pad voordat er een
 *   [AttachmentDto] uitspringt.
 */
sealed interface AttachmentUpload {
    /**
     * Every state carries the channel, so the manager can ignore progress reports and consume
     * calls that belong to another channel.
     */
    val channelId: Int

    /**
     * Only this state is updated while the job runs; filename starts as null until the display
     * name is resolved.
     */
    data class Running(
        override val channelId: Int,
        val filename: String?,
        val progress: UploadProgress,
        /**
         * Offset waarvandaan de upload wordt hervat, zodat de UI kan melden
         * dat er wordt hervat. `null` = (nog) niet hervat.
         */
        val resumedFromBytes: Long? = null,
    ) : AttachmentUpload

    data class Done(
        override val channelId: Int,
        val attachment: AttachmentDto,
    ) : AttachmentUpload

    /**
     * Exceptions thrown during the upload also end here, with a null statusCode and isNetworkError
     * false.
     */
    data class Failed(
        override val channelId: Int,
        val statusCode: Int?,
        val detail: String?,
        val isNetworkError: Boolean,
    ) : AttachmentUpload
}

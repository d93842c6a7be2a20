package nl.wellevik.kampvuur.ui.channels

import nl.wellevik.kampvuur.data.chat.wachtrij.WachtrijBericht

/** UI-bericht -> wachtrij-record; de twee types houden dezelfde velden maar leven in een andere laag. */
fun PendingMessage.naarWachtrij(): WachtrijBericht = WachtrijBericht(
    localId = localId,
    body = body,
    attachmentId = attachmentId,
    attachment = attachment,
    replyTo = replyTo,
    createdAtMillis = createdAtMillis,
    linkPreview = linkPreview,
)

/** Opgeslagen record -> UI-bericht, met status "mislukt". */
fun WachtrijBericht.naarPending(): PendingMessage = PendingMessage(
    localId = localId,
    body = body,
    attachmentId = attachmentId,
    attachment = attachment,
    replyTo = replyTo,
    createdAtMillis = createdAtMillis,
    status = SendStatus.FAILED,
    linkPreview = linkPreview,
)

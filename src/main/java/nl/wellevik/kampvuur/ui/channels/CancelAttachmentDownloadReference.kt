/*
 * Wraps a ChannelDetailViewModel as a no-argument callable that runs its
 * onCancelAttachmentDownload, carrying the method name and JVM signature that Kotlin's
 * function-reference base class records.
 */
package nl.wellevik.kampvuur.ui.channels

import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.FunctionReferenceImpl

internal class CancelAttachmentDownloadReference(
    receiver: ChannelDetailViewModel,
) : FunctionReferenceImpl(
    0,
    receiver,
    ChannelDetailViewModel::class.java,
    "onCancelAttachmentDownload",
    "onCancelAttachmentDownload()V",
    0,
),
    Function0<Unit> {
    override fun invoke() {
        (receiver as ChannelDetailViewModel).onCancelAttachmentDownload()
    }
}

/*
 * When invoked, deletes the recorded audio file unless the shared flag says it was sent.
 */
package com.meldatra.ui.chat.room

import java.io.File
import kotlin.jvm.internal.Ref

internal class SendRecordedAudioCleanup(
    private val sent: Ref.BooleanRef,
    private val file: File
) : () -> Unit {
    override fun invoke() {
        if (!sent.element) {
            file.delete()
        }
    }
}

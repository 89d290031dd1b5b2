/*
 * Turns a media selection into sent chat messages in three stages: resolve the quote source when
 * an action is set, prepare the files on the IO dispatcher, then send them on Main. The selection
 * is rechecked against the history-clear and quote revisions along the way and silently dropped
 * once stale. Temporary files are deleted however the work ends.
 */
package com.meldatra.ui.chat.room

import android.content.Context
import android.net.Uri
import com.meldatra.core.upload.FileProcessor
import io.openim.android.sdk.models.Message
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class HandleSelectedMediaUrisCoroutine(
    private val action: String,
    private val fragment: BaseChatFragment,
    private val message: Message,
    private val quoteRevision: Long,
    private val historyRevision: Long,
    private val mediaList: List<Uri>,
    private val isPeerAdmin: Boolean,
    private val context: Context,
    private val isSignalServer: Boolean,
) {
    suspend operator fun invoke() {
        if (!isSelectionValid(action, fragment, quoteRevision, historyRevision)) return
        var quoteSource: QuoteSource? = null
        // An empty action skips quote resolution, leaving quoteSource null.
        if (action.isNotEmpty()) {
            quoteSource = fragment.awaitQuoteSource(action, message, quoteRevision)
            // Keeps retrying until a quote source resolves. The operation ends if awaitMediaRetry
            // returns false or the selection goes stale after the wait.
            while (quoteSource == null) {
                if (!fragment.awaitMediaRetry(
                        historyRevision,
                        { isSelectionValid(action, fragment, quoteRevision, historyRevision) },
                    )
                ) {
                    return
                }
                if (!isSelectionValid(action, fragment, quoteRevision, historyRevision)) return
                quoteSource = fragment.awaitQuoteSource(action, message, quoteRevision)
            }
        }
        // Checked again because the quote wait may have suspended while history was cleared or the
        // quote changed.
        if (!isSelectionValid(action, fragment, quoteRevision, historyRevision)) return

        val processedFiles = mutableListOf<FileProcessor.ProcessedFile>()
        val preparedResults = mutableListOf<ChatEvent.MediaResult>()
        var callback = FileSelectionTracker()
        // These mutable holders are shared by the preparation and sending steps, so state set on
        // IO is read on Main.
        val waitIndex = Ref.IntRef()
        val nextIndex = Ref.BooleanRef()
        try {
            withContext(Dispatchers.IO) {
                fragment.prepareSelectedMedia(
                    mediaList,
                    isPeerAdmin,
                    callback,
                    waitIndex,
                    nextIndex,
                    context,
                    processedFiles,
                    isSignalServer,
                    preparedResults,
                )
            }
            // Sending starts only after preparation has filled preparedResults and processedFiles.
            withContext(Dispatchers.Main) {
                fragment.sendPreparedMedia(
                    preparedResults,
                    context,
                    processedFiles,
                    callback,
                    nextIndex,
                    action,
                    quoteSource,
                    quoteRevision,
                    historyRevision,
                )
            }
        } finally {
            // Runs on success, failure and cancellation alike, deleting each original and any
            // compressed copy.
            processedFiles.forEach { processedFile ->
                processedFile.originalFile.delete()
                processedFile.compressedFile?.delete()
            }
        }
    }

    companion object {
        // The selection is stale once the history was cleared or, with a quote, the quote changed.
        private fun isSelectionValid(
            action: String,
            fragment: BaseChatFragment,
            quoteRevision: Long,
            historyRevision: Long,
        ): Boolean {
            if (historyRevision != fragment.viewModel.historyClearRevision.value) return false
            // && binds tighter than ||, so a non-empty action also needs the fragment's view to
            // exist and the quote revision to be unchanged.
            return action.isEmpty() || fragment.view != null && quoteRevision == fragment.quoteRevision
        }
    }
}

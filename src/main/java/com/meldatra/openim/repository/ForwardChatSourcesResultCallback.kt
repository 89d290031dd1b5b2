/*
 * Merge-forwards source messages into one target conversation, using the SDK callback that carries
 * error detail. Under sendStateLock it checks the session and rejects the batch if any source is
 * suppressed. It then hands the sources, the target's conversation ID and type, the title and the
 * summary to the SDK.
 */
package com.meldatra.openim.repository

import com.meldatra.openim.client.OpenIMClientManager

import io.openim.android.sdk.OpenIMClient
import io.openim.android.sdk.listener.OnBaseWithErrorDetail
import io.openim.android.sdk.models.ForwardMessageTarget
import io.openim.android.sdk.models.MergeForwardMessagesResult
import io.openim.android.sdk.models.Message

internal class ForwardChatSourcesResultCallback(
    private val repository: IMMessageRepository,
    private val sources: List<Message>,
    private val client: OpenIMClient,
    private val target: ForwardMessageTarget,
    private val title: String,
    private val summary: List<String>,
    private val manager: OpenIMClientManager,
    private val owner: String,
    private val epoch: Long,
    private val generation: Long
) : (OnBaseWithErrorDetail<MergeForwardMessagesResult>) -> Unit {

    override fun invoke(callback: OnBaseWithErrorDetail<MergeForwardMessagesResult>) {
        with(repository) {
            // Holding the lock across check and call matches the per-target forward, so
            // suppressedSendIds cannot change between the test and the merge.
            synchronized(sendStateLock) {
                forwardChatSourcesCheckSession(
                    manager,
                    owner,
                    repository,
                    epoch,
                    generation
                )
                // With three sources of which one is suppressed, the merge still fails here with
                // IllegalStateException and the SDK is never reached.
                if (sources.any { it.clientMsgID in suppressedSendIds }) error("Source unavailable")
                client.messageManager.mergeForwardMessagesBySourceIdentityWithErrorDetail(
                    callback,
                    sources,
                    target.targetConversationID,
                    target.targetConversationType,
                    title,
                    summary,
                    ""
                )
            }
        }
    }
}

/*
 * Forwards source messages to several targets, as a function that takes the SDK callback. Inside
 * the repository's sendStateLock it runs the session check and refuses if any source's client
 * message ID is in suppressedSendIds. Only then does it call forwardMessagesBySourceIdentities
 * with all sources and targets.
 */
package com.meldatra.openim.repository

import com.meldatra.openim.client.OpenIMClientManager

import io.openim.android.sdk.OpenIMClient
import io.openim.android.sdk.listener.OnBase
import io.openim.android.sdk.models.ForwardMessageTarget
import io.openim.android.sdk.models.ForwardMessagesBySourceIdentitiesResult
import io.openim.android.sdk.models.Message

internal class ForwardChatSourcesResponseCallback(
    private val repository: IMMessageRepository,
    private val sources: List<Message>,
    private val client: OpenIMClient,
    private val targets: List<ForwardMessageTarget>,
    private val manager: OpenIMClientManager,
    private val owner: String,
    private val epoch: Long,
    private val generation: Long
) : (OnBase<List<ForwardMessagesBySourceIdentitiesResult>>) -> Unit {

    override fun invoke(callback: OnBase<List<ForwardMessagesBySourceIdentitiesResult>>) {
        with(repository) {
            // The lock covers both the checks and the SDK call, so writers that also take
            // sendStateLock cannot change suppressedSendIds between the test and the forward.
            synchronized(sendStateLock) {
                forwardChatSourcesCheckSession(
                    manager,
                    owner,
                    repository,
                    epoch,
                    generation
                )
                // error throws IllegalStateException, so one suppressed source cancels the whole
                // forward; an empty sources list passes this test.
                if (sources.any { it.clientMsgID in suppressedSendIds }) error("Source unavailable")
                client.messageManager.forwardMessagesBySourceIdentities(
                    callback,
                    sources,
                    targets,
                    ""
                )
            }
        }
    }
}

/*
 * Handles each incoming message event by first stopping any pending send result for deleted or
 * revoked messages. It then pushes the event into the repository inbox without suspending.
 */
package com.meldatra.openim.repository

import com.meldatra.core.utils.ConversationListTelemetryRuntime
import com.meldatra.openim.event.OpenIMEvent
import kotlinx.coroutines.channels.ChannelResult
import kotlinx.coroutines.flow.FlowCollector

internal class MessageEventCollector(
    private val repository: IMMessageRepository
) : FlowCollector<OpenIMEvent.Message> {
    override suspend fun emit(value: OpenIMEvent.Message) {
        if (value is OpenIMEvent.Message.Deleted) {
            // Only deletions with a non-blank client message ID are recorded. The ID also leaves
            // pendingSuppress, so a later flush does not suppress it a second time.
            value.message?.clientMsgID?.takeIf { it.isNotBlank() }?.let { id ->
                repository.recordDeleted(id)
                repository.suppressSendResult(id)
                repository.pendingSuppress.remove(id)
            }
        } else if (value is OpenIMEvent.Message.Revoked) {
            // A revoked message only has its send result suppressed. It is not recorded as
            // deleted.
            value.info?.clientMsgID?.let { repository.suppressSendResult(it) }
        }
        // A full inbox means events were lost, so every cached view is invalidated.
        if (repository.messageInbox.trySend(value).isFailure) {
            ConversationListTelemetryRuntime.reportCategory("MessageInbox")
            repository.invalidateAll()
        }
    }
}

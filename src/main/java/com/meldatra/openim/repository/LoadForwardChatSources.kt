/*
 * Loads the messages eligible for forwarding by delegating to the repository's
 * forwardChatSourcesEligibleSources, mapping each argument to that method's parameter name. The
 * BooleanRef is passed through unchanged as routeRevalidated, so any write made to it during the
 * call is visible to the caller afterwards.
 */
package com.meldatra.openim.repository

import com.meldatra.openim.client.OpenIMClientManager

import io.openim.android.sdk.OpenIMClient
import io.openim.android.sdk.models.Message
import io.openim.android.sdk.models.SearchParams

import kotlin.Pair
import kotlin.jvm.internal.Ref

private suspend fun loadForwardChatSources(
    refreshed: Ref.BooleanRef,
    repository: IMMessageRepository,
    conversation: String,
    client: OpenIMClient,
    params: SearchParams,
    manager: OpenIMClientManager,
    owner: String,
    epoch: Long,
    generation: Long,
    identities: List<Pair<String, String>>,
): List<Message> = repository.forwardChatSourcesEligibleSources(
    routeRevalidated = refreshed,
    repository = repository,
    conversationId = conversation,
    client = client,
    params = params,
    manager = manager,
    ownerId = owner,
    epoch = epoch,
    generation = generation,
    sources = identities,
)

package com.meldatra.openim.event

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.filterIsInstance

/** The events of one kind from an event stream, e.g. `OpenIMEventHub.events.on<OpenIMEvent.Message>()`. */
inline fun <reified T : OpenIMEvent> Flow<OpenIMEvent>.on(): Flow<T> = filterIsInstance<T>()

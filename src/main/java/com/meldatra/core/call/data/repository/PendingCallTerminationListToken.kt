package com.meldatra.core.call.data.repository

import com.google.gson.reflect.TypeToken
import com.meldatra.core.call.domain.model.PendingCallTermination

/**
 * Gson type token for a list of [PendingCallTermination] entries.
 */
internal class PendingCallTerminationListToken : TypeToken<List<PendingCallTermination>>()

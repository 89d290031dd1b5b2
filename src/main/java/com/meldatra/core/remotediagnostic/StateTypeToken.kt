/*
 * Subclassing TypeToken keeps the generic State type at runtime so Gson can deserialize it.
 */
package com.meldatra.core.remotediagnostic

import com.google.gson.reflect.TypeToken

class StateTypeToken : TypeToken<RemoteDiagnosticStore.State>()

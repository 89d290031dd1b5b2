package com.meldatra.core.remotediagnostic

import com.meldatra.core.preferences.PreferencesManager
import timber.log.Timber

/**
 * Persists the remote diagnostic tasks taken on (per signed-in user) and the tasks already
 * reported, as one JSON value under "remote_diagnostic_state".
 */
class RemoteDiagnosticStore(private val prefs: PreferencesManager) {

    /** [reportedTaskKeys] holds "ownerUserId|taskId" for every task whose report the server accepted. */
    data class State(
        val tasks: List<RemoteDiagnosticTask> = emptyList(),
        val reportedTaskKeys: Set<String> = emptySet(),
    )

    @Synchronized
    fun load(): State {
        val json = prefs.getString(KEY_STATE) ?: return State()
        return try {
            val state: State? = prefs.gson.fromJson(json, StateTypeToken().type)
            // Gson may leave the collections null.
            State(state?.tasks.orEmpty().filterNotNull(), state?.reportedTaskKeys.orEmpty())
        } catch (e: Exception) {
            Timber.e(e, "RemoteDiagnosticStore: unreadable state, starting empty")
            State()
        }
    }

    /** Applies [transform] to the stored state and writes the result; returns it. */
    @Synchronized
    fun update(transform: (State) -> State): State {
        val updated = transform(load())
        if (!prefs.atomicUpdate(StateSaver(prefs.gson.toJson(updated)))) {
            Timber.w("RemoteDiagnosticStore: state not persisted")
        }
        return updated
    }

    private companion object {
        const val KEY_STATE = "remote_diagnostic_state"
    }
}

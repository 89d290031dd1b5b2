/*
 * Pairs the next session with the effects to run, defaulting to none.
 */
package app.call.reducer

data class ReduceResult(
    val session: CallSession,
    val effects: List<CallEffect> = emptyList(),
)

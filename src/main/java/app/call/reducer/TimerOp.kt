package app.call.reducer

/** The timers a call session starts. */
sealed class TimerOp {
    /** A placed one-to-one call nobody answered ends after [millis]. */
    data class OutgoingTimeout(val millis: Long) : TimerOp()
    /** A member invited into a group call is dropped from the list after [millis] if still invited. */
    data class InviteTimeout(val userId: Long, val millis: Long) : TimerOp()
    /** Counts the connected call's seconds. */
    object CallDuration : TimerOp()
    /** The call's token runs out at [atMillis] (wall clock): the call ends then. */
    data class Expire(val atMillis: Long) : TimerOp()
}

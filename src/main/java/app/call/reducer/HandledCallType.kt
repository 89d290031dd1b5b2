package app.call.reducer

/** What became of an incoming call handed to the call session. */
enum class HandledCallType {
    /** No call was running: this one now rings. */
    RINGING,
    /** The same call again (push and signalling both bring it): merged into the ringing one. */
    DUPLICATE,
    /** Another call is running: this one was rejected as busy. */
    BUSY,
}

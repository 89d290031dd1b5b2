package app.call.reducer

/** The room an accepted call joins, with this device's token. */
class AcceptCallResponse(val roomID: String, val token: String) : BaseResponse()

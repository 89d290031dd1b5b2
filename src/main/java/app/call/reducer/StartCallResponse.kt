package app.call.reducer

/** The room a placed call got, with its token and the invitees who were already in a call. */
class StartCallResponse(
    val roomID: String,
    val token: String,
    val busyUserIds: List<String>,
) : BaseResponse()

package app.call.reducer

/** The members an invitation into a running group call went to. */
class InviteCallResponse(val invitedUserIds: List<Long>) : BaseResponse()

package com.meldatra.ui.chat.groupDetail.invite

import com.meldatra.ui.base.UiError

/**
 * Outcome of one dispatched invite. The three invitee buckets are mutually exclusive;
 * callers must not infer them from the summed invited count. [InviteFailed] means the whole
 * request failed and no invitation was sent at all (transport error or the contract guard in
 * [sendGroupInvite]) — distinct from partial failure, which surfaces as a Dispatched
 * outcome with `partialJoinLimitReached=true` instead.
 */
internal sealed class DispatchOutcome {
	/**
	 * partialJoinLimitReached defaults to false, which is what the empty-selection 0/0/0 path
	 * relies on.
	 */
	data class Dispatched(
		val joinedCount : Int,
		val awaitingInviteeCount : Int,
		val awaitingAdminCount : Int,
		val partialJoinLimitReached : Boolean = false
	) : DispatchOutcome()

	/**
	 * refreshGroup tells the caller to reload the group after the failure.
	 */
	data class InviteFailed(
		val error : UiError,
		val refreshGroup : Boolean
	) : DispatchOutcome()
}

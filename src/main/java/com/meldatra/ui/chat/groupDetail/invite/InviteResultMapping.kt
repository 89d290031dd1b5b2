package com.meldatra.ui.chat.groupDetail.invite

import com.meldatra.sdk.StringResources

/**
 * Folds a [DispatchOutcome] into an [InviteUiState]. Outcomes covered by a dedicated message
 * carry no summary; everything else (mixed) falls back to the structured result summary.
 */
internal fun DispatchOutcome.toInviteUiState() : InviteUiState {
	return when (this) {
		is DispatchOutcome.Dispatched -> {
			val joined = joinedCount
			val awaitingInvitee = awaitingInviteeCount
			val awaitingAdmin = awaitingAdminCount
			val summary = GroupInviteSummary(
				joined,
				awaitingInvitee,
				awaitingAdmin
			)
			// Branch order matters: the join-limit flags win over the counts. Joined=2 with no
			// awaiting invitees gives all_joined; joined=1 with 2 awaiting invitees gives 0 and a
			// summary. Empty 0/0/0 also lands on all_joined.
			val messageRes = when {
				partialJoinLimitReached && awaitingAdmin > 0 ->
					StringResources.group_invite_result_awaiting_admin_partial_join_limit

				partialJoinLimitReached ->
					StringResources.group_invite_result_partial_join_limit

				awaitingInvitee == 0 && awaitingAdmin == 0 ->
					StringResources.group_invite_result_all_joined

				joined == 0 && awaitingAdmin == 0 ->
					StringResources.group_invite_result_awaiting_invitee

				joined == 0 && awaitingInvitee == 0 ->
					StringResources.group_invite_result_awaiting_admin

				else -> 0
			}
			// The group refreshes only when someone actually joined.
			InviteUiState.Sent(
				messageRes = messageRes,
				// The dedicated copy already names the reason for every 0; the structured
				// summary is only worth carrying when it has a row to show (mixed results).
				summary = if (messageRes != 0) null else summary,
				refreshGroup = joined > 0
			)
		}
		is DispatchOutcome.InviteFailed -> InviteUiState.Failed(error = error, refreshGroup = refreshGroup)
	}
}

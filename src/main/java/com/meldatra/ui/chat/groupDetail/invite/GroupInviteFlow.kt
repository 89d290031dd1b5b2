package com.meldatra.ui.chat.groupDetail.invite

import com.meldatra.core.repository.contract.IGroupInvitationRepository
import com.meldatra.openim.api.model.GroupInvitationDispatchContractException
import com.meldatra.sdk.StringResources
import com.meldatra.ui.base.ErrSource
import com.meldatra.ui.base.UiError
import com.meldatra.ui.error.ErrorConverter
import java.util.concurrent.CancellationException
import timber.log.Timber

/**
 * Generic failure used when a dispatch response breaks the server contract; the group is refreshed.
 */
internal fun genericFailure() : DispatchOutcome.InviteFailed {
	return DispatchOutcome.InviteFailed(
		error = UiError(
			errCode = -1,
			errMsg = "",
			source = ErrSource.CHAT_PORTAL,
			i18nKey = StringResources.error_generic_fallback
		),
		refreshGroup = true
	)
}

/**
 * Runs the group-invite dispatch and folds the result into a [DispatchOutcome].
 *
 * A 0/0/0 success body contradicts the server contract, so it surfaces as a generic failure
 * (Timber-logged) rather than the empty-bucket Dispatched state — it is impossible by contract.
 */
internal suspend fun sendGroupInvite(
	groupID : Long,
	userIDs : List<String>,
	repository : IGroupInvitationRepository
) : DispatchOutcome {
	// An empty selection returns 0/0/0 without calling the repository, so the empty-bucket
	// contract guard below never sees it.
	if (userIDs.isEmpty()) return DispatchOutcome.Dispatched(0, 0, 0)
	val result = try {
		repository.dispatch(groupID, userIDs.map(String::toLong))
	} catch (throwable : GroupInvitationDispatchContractException) {
		Timber.e(throwable, "sendGroupInvite: dispatch response broke the contract for group %d", groupID)
		return genericFailure()
	} catch (throwable : CancellationException) {
		throw throwable
	} catch (throwable : Throwable) {
		val appError = ErrorConverter.toAppErrorFromSource(
			throwable,
			ErrSource.CHAT_PORTAL
		)
		// Only errCode 10000 asks the caller to refresh the group; every other failure leaves it
		// as is.
		return DispatchOutcome.InviteFailed(
			error = GroupInviteErrorMapper.map(appError),
			refreshGroup = appError.errCode == 10000
		)
	}
	val joined = result.directInviteeIDs.size
	val awaitingInvitePool = result.invitationInviteeIDs.size
	val awaitingAdmin = result.awaitingAdminApprovalInviteeIDs.size
	// A successful call with all three lists empty breaks the server contract and is reported as a
	// failure.
	if (joined + awaitingInvitePool + awaitingAdmin == 0) {
		Timber.e("sendGroupInvite: dispatch succeeded with no invitee in any result for group %d", groupID)
		return genericFailure()
	}
	return DispatchOutcome.Dispatched(
		joinedCount = joined,
		awaitingInviteeCount = awaitingInvitePool,
		awaitingAdminCount = awaitingAdmin,
		partialJoinLimitReached = result.groupJoinLimitReached
	)
}

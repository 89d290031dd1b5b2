package com.meldatra.ui.chat.groupDetail.invite

import androidx.annotation.StringRes
import com.meldatra.ui.base.UiError

/**
 * A Sent with messageRes 0 has no dedicated message and always carries a non-null summary.
 */
sealed interface InviteUiState {
	data class Sent(
		@StringRes val messageRes : Int,
		val summary : GroupInviteSummary?,
		val refreshGroup : Boolean
	) : InviteUiState

	/** The whole request failed — no invitation was sent at all (see [DispatchOutcome.InviteFailed]).
	 *  Carries the [UiError] rather than a raw server message.
	 */
	@Suppress("unused")
	data class Failed(
		val error : UiError,
		val refreshGroup : Boolean
	) : InviteUiState
}

package com.meldatra.ui.chat.groupDetail.invite

import com.meldatra.sdk.StringResources
import com.meldatra.ui.base.ErrSource
import com.meldatra.ui.base.UiError

/**
 * Compatibility mapping for group-invite errors emitted by current server responses.
 *
 * Business-specific messages should be added here, not in [com.meldatra.ui.error.ErrorConverter].
 * Generic structural and transport failures must stay in ErrorConverter.
 *
 * Matched errors get an explicit [StringResources] `i18nKey`; anything else passes through unchanged.
 */
object GroupInviteErrorMapper {
	fun map(error : UiError) : UiError {
		return when {
			// Code 100 maps only for CHAT_PORTAL; from any other source it falls through to
			// mapServiceError.
			error.errCode == 100 &&
				error.source == ErrSource.CHAT_PORTAL ->
				error.copy(i18nKey = StringResources.error_group_invite_invalid_request)

			// 1207 is matched regardless of source.
			error.errCode == 1207 ->
				error.copy(i18nKey = StringResources.error_group_invite_all_join_limit_reached)

			else -> mapServiceError(error)
		}
	}

	/**
	 * An unmatched error is returned as the same instance, with its i18nKey untouched.
	 */
	fun mapServiceError(error : UiError) : UiError {
		val stringID = when {
			// Code 103 needs this exact errMsg too; any other message passes through unchanged.
			error.errCode == 103 &&
				error.source == ErrSource.CHAT_PORTAL &&
				error.errMsg == "group_feature_not_enabled" -> StringResources.error_group_invite_unavailable

			error.errCode == 20739 -> StringResources.error_group_invite_rate_limited

			error.errCode == 20740 -> StringResources.error_group_invite_system_busy

			else -> return error
		}
		return error.copy(i18nKey = stringID)
	}
}

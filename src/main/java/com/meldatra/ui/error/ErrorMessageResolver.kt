/*
 * Turns UiError values and raw error codes into localized strings. resolveError tries these in
 * order: an explicit i18n key, a quick-reply reason, a rate-limit countdown, the error's own
 * fallback key, and finally resolve. resolve looks the code up in mapCodeToResId and otherwise
 * falls back to a per-source generic string. When a code lookup finds no entry, the code is first
 * logged and recorded as a Sentry breadcrumb through reportUnmappedCode.
 */
package com.meldatra.ui.error

import android.content.Context
import androidx.annotation.PluralsRes
import com.meldatra.sdk.Plurals
import com.meldatra.sdk.StringResources
import com.meldatra.ui.base.ErrSource
import com.meldatra.ui.base.UiError
import io.sentry.Breadcrumb
import io.sentry.Sentry
import io.sentry.SentryLevel
import timber.log.Timber

/**
 * Holds no fields, so a single instance can serve every caller.
 */
class ErrorMessageResolver : ErrorResolver {

    /**
     * The miss is reported before the fallback is picked. The fallback depends only on source and
     * code range, never on fallbackMsg, which only goes to the log and the breadcrumb.
     */
    override fun resolve(context: Context, errCode: Int, fallbackMsg: String, source: ErrSource): String {
        val code = mapCodeToResId(errCode, source)
            ?: run {
                reportUnmappedCode(errCode, fallbackMsg, source)
                fallbackResId(errCode, source)
            }
        return context.getString(code)
    }

    override fun resolveError(context: Context, error: UiError): String {
        // An explicit string resource on the error wins over everything else, including its code.
        error.i18nKey?.let { return context.getString(it) }
        if (error.source == ErrSource.CHAT_PORTAL) {
            // Quick-reply texts are keyed by code plus reason and apply only to chat-portal
            // errors; a miss falls through to the checks below.
            QuickReplyErrors.findResId(error.errCode, error.reason)?.let { return context.getString(it) }
        }
        // Read once into a local so the null check below carries over to the later uses.
        val retryAfterSeconds = error.retryAfterSeconds
        // Upper bound is 2^53 - 1
        if (error.source == ErrSource.OPENIM_SDK && retryAfterSeconds != null && retryAfterSeconds in 1L..9007199254740991L) {
            when (error.errCode) {
                // Message sends and searches share formatDuration: 45 gives a seconds text, and
                // 125 gives a minutes text showing 3.
                1421 -> return formatDuration(
                    context = context,
                    seconds = retryAfterSeconds,
                    secondsRes = Plurals.error_message_rate_limit_seconds,
                    minutesRes = Plurals.error_message_rate_limit_minutes,
                )
                1428 -> return formatDuration(
                    context = context,
                    seconds = retryAfterSeconds,
                    secondsRes = Plurals.error_search_rate_limit_seconds,
                    minutesRes = Plurals.error_search_rate_limit_minutes,
                )
                1413 -> {
                    // Slow mode has texts only up to one minute. From 1 to 59 seconds the seconds
                    // plural is used, exactly 60 uses a fixed one-minute string, and anything
                    // longer leaves this when without returning and ends at the plain slow-mode
                    // entry for 1413.
                    when (retryAfterSeconds) {
                        in 1L..59L ->
                            return context.resources.getQuantityString(
                                Plurals.error_group_slow_mode_seconds,
                                if (retryAfterSeconds == 1L) 1 else 2,
                                retryAfterSeconds,
                            )
                        60L ->
                            return context.getString(StringResources.error_group_slow_mode_one_minute)
                    }
                }
            }
        }
        val fallbackKey = error.fallbackKey
        // An error-supplied fallback key is used only when the code table has no entry, so a known
        // code still gets its mapped text. The miss is reported here because resolve is skipped.
        if (fallbackKey != null && mapCodeToResId(error.errCode, error.source) == null) {
            reportUnmappedCode(error.errCode, error.errMsg, error.source)
            return context.getString(fallbackKey)
        }
        // Reached with no fallback key or with a mapped code; resolve reports the code itself if
        // it is unmapped.
        return resolve(context, error.errCode, error.errMsg, error.source)
    }

    /**
     * Under a minute the value is shown in seconds; from 60 on it is rounded up to whole minutes,
     * so 60 gives 1, 61 gives 2 and 120 gives 2. The quantity used for plural selection is 1 only
     * when the shown number is 1, and 2 otherwise; the real number is passed as the format
     * argument.
     */
    private fun formatDuration(
        context: Context,
        seconds: Long,
        @PluralsRes secondsRes: Int,
        @PluralsRes minutesRes: Int,
    ): String {
        val displaySeconds = if (seconds < 60L) seconds else (seconds + 59L) / 60L
        val res = if (seconds < 60L) secondsRes else minutesRes
        return context.resources.getQuantityString(res, if (displaySeconds == 1L) 1 else 2, displaySeconds)
    }

    /**
     * Used only when mapCodeToResId returns null. Network errors get the network text whatever the
     * code. SDK codes from 1500 to 1599, such as 1599, get the auth text. Anything else, including
     * chat-portal or unknown sources, gets the generic text.
     */
    internal fun fallbackResId(errCode: Int, source: ErrSource): Int {
        return when {
            source == ErrSource.NETWORK -> StringResources.error_network_fallback
            source == ErrSource.OPENIM_SDK && errCode in 1500..1599 -> StringResources.error_auth_fallback
            else -> StringResources.error_generic_fallback
        }
    }

    /**
     * Codes match regardless of source, with three exceptions: 1422 and 1428 map only for
     * OPENIM_SDK and otherwise return null, and the text for 20101 differs by source. Several
     * codes share one resource, such as 1405 and 10208. A null result is what sends callers to
     * reportUnmappedCode and a fallback.
     */
    internal fun mapCodeToResId(errCode: Int, source: ErrSource): Int? = when (errCode) {
        101 -> StringResources.error_no_permission_cross_org
        500 -> StringResources.error_server_internal
        501 -> StringResources.error_service_unavailable
        1001 -> StringResources.error_favorite_source_invalid
        1002 -> StringResources.error_no_permission
        1101 -> StringResources.error_user_not_found
        1102 -> StringResources.error_account_already_registered
        1207 -> StringResources.error_group_join_limit_reached
        1240, 1242, 1243 -> StringResources.error_departed_cleanup_rejected
        1241 -> StringResources.error_departed_cleanup_rejoined
        1302 -> StringResources.be_add_to_black_list
        1303 -> StringResources.error_not_friend
        1306 -> StringResources.error_removed_by_friend
        1405, 10208 -> StringResources.error_chat_10208
        1407, 10209 -> StringResources.error_msg_revoke_timeout
        1408, 10213 -> StringResources.error_user_disabled
        1409, 10214 -> StringResources.error_file_mime_invalid
        1411 -> StringResources.error_forward_card_forbidden
        1412 -> StringResources.error_favorite_card_forbidden
        1413 -> StringResources.error_group_slow_mode
        1420, 1421 -> StringResources.error_message_rate_limit
        1422 -> if (source == ErrSource.OPENIM_SDK) StringResources.error_forward_batch_too_large else null
        1423 -> StringResources.error_message_rate_limit_unavailable
        1428 -> if (source == ErrSource.OPENIM_SDK) StringResources.error_search_rate_limit else null
        1429 -> StringResources.error_new_member_cooldown_active
        1501 -> StringResources.error_token_expired
        1502 -> StringResources.error_token_malformed
        1506 -> StringResources.error_token_kicked
        1702, 10212 -> StringResources.error_file_expired
        1801 -> StringResources.error_favorite_limit
        1802 -> StringResources.error_favorite_not_found
        1803, 10304 -> StringResources.error_pin_conversation_limit
        1804, 10305 -> StringResources.error_pin_conversation_busy

        10000 -> StringResources.error_network_unstable
        10001 -> StringResources.error_network_timeout
        10002 -> StringResources.error_sdk_args_invalid
        10003 -> StringResources.error_network_timeout
        10007 -> StringResources.error_account_frozen
        10009 -> StringResources.error_login_incomplete
        10010 -> StringResources.error_network_unstable
        10100 -> StringResources.error_user_not_exist
        10204 -> StringResources.error_chat_10204
        10205 -> StringResources.error_msg_content_type_unsupported
        10210 -> StringResources.error_sound_duration_invalid

        20001, 20002 -> StringResources.error_invalid_credentials
        20003 -> StringResources.error_verify_code_rate_limit
        20004 -> StringResources.error_verify_code_mismatch
        20005 -> StringResources.error_verify_code_expired
        20006 -> StringResources.error_verify_code_max_count
        20007 -> StringResources.error_verify_code_used
        20008 -> StringResources.error_business_required_voice_call
        20009 -> StringResources.error_business_required_group_call
        20010 -> StringResources.error_file_size_limit
        20011 -> StringResources.error_account_blocked
        20013 -> StringResources.error_rate_limit_exceeded
        20014 -> StringResources.error_phone_already_registered
        20015, 20017 -> StringResources.error_phone_invalid
        20016 -> StringResources.error_phone_format_invalid
        20018 -> StringResources.error_phone_area_unsupported
        20019 -> StringResources.error_batch_targets_exceeded
        20020 -> StringResources.error_batch_history_delete_limit
        20050 -> StringResources.error_invalid_credentials
        20051 -> StringResources.error_otp_unavailable
        20052 -> StringResources.error_phone_invalid
        20053 -> StringResources.error_account_restricted

        20100 -> StringResources.error_qrcode_invalid
        // For chat-portal errors, 20101 is an expired group invite link; for every other source it
        // is an expired QR code.
        20101 -> if (source == ErrSource.CHAT_PORTAL) {
            StringResources.error_group_invite_link_expired
        } else {
            StringResources.error_qrcode_expired
        }
        20102 -> StringResources.error_qrcode_not_group_member
        20103 -> StringResources.error_qrcode_user_not_found
        20104 -> StringResources.error_qrcode_group_not_found

        20200 -> StringResources.error_report_self_target
        20201 -> StringResources.error_report_target_not_found
        20202 -> StringResources.error_report_duplicate_24h
        20203 -> StringResources.error_report_daily_limit
        20206 -> StringResources.error_report_type_invalid
        20207 -> StringResources.error_report_missing_required

        20300 -> StringResources.error_account_deletion_pending
        20301 -> StringResources.error_deletion_not_found
        20304 -> StringResources.error_deletion_ip_rate_limit
        20305 -> StringResources.error_deletion_auth_failed

        20400 -> StringResources.error_nickname_taken
        20401 -> StringResources.error_nickname_invalid
        20402 -> StringResources.error_signature_invalid
        20403 -> StringResources.error_nickname_sensitive

        20500 -> StringResources.error_tag_name_duplicate
        20501 -> StringResources.error_tag_not_found
        20502 -> StringResources.error_tag_member_limit_static
        20503 -> StringResources.error_tag_limit
        20504 -> StringResources.error_tag_member_limit_dynamic
        20510 -> StringResources.error_custom_emoji_limit
        20520 -> StringResources.error_forward_batch_limit
        20602 -> StringResources.error_friend_apply_guard

        20710 -> StringResources.error_org_limit_friend_count
        20711 -> StringResources.error_org_limit_friend_request_rate
        20712 -> StringResources.error_org_limit_blacklist_count
        20713 -> StringResources.error_org_limit_group_creation
        20714 -> StringResources.error_org_limit_group_member
        20715 -> StringResources.error_org_limit_group_admin
        20716 -> StringResources.error_org_limit_file_size

        20720 -> StringResources.error_org_isolation_add_friend
        20721 -> StringResources.error_org_isolation_group_op
        20722 -> StringResources.error_org_isolation_invite
        20723 -> StringResources.error_org_isolation_lookup
        20724 -> StringResources.error_friend_request_disabled
        20725 -> StringResources.error_rtc_org_resolution_failed
        20726 -> StringResources.error_offline_push_blocked
        20727 -> StringResources.error_add_friend_check_failed
        20728 -> StringResources.error_group_forbid_member_add_friend
        20729 -> StringResources.error_member_friend_switch_forbidden
        20730 -> StringResources.error_group_invite_verification_required
        20731 -> StringResources.error_group_invite_not_found
        20732 -> StringResources.error_group_invite_already_handled
        20733 -> StringResources.error_group_invite_expired
        20734 -> StringResources.error_group_invite_group_dismissed
        20735 -> StringResources.error_group_invite_not_member
        20736 -> StringResources.error_group_invite_admin_sync_failed
        20737 -> StringResources.error_group_invitation_inviter_quota_exceeded
        20738 -> StringResources.error_org_isolation_group_op
        20739 -> StringResources.error_no_permission
        20740, 20741 -> StringResources.error_friend_request_unavailable
        20742 -> StringResources.error_group_name_sensitive
        20743 -> StringResources.error_group_notification_sensitive
        20744 -> StringResources.error_group_introduction_sensitive

        30302 -> StringResources.error_organization_disabled
        30303 -> StringResources.error_missing_entry_code
        30305 -> StringResources.error_no_permission_cross_org

        40401 -> StringResources.error_invite_code_invalid
        40402 -> StringResources.error_invite_code_expired

        99001 -> StringResources.error_collect_unsupported_type

        else -> null
    }

    private fun reportUnmappedCode(errCode: Int, errMsg: String, source: ErrSource) {
        // The message is cut to 500 characters before it reaches either the log or the breadcrumb.
        val msgSnippet = errMsg.take(500)
        Timber.w("ErrCodeMapper fallback: errCode=%d source=%s errMsg=%s", errCode, source, msgSnippet)
        // A breadcrumb is not sent on its own; Sentry attaches it to events captured later, as
        // context for what happened before them.
        val breadcrumb = Breadcrumb().apply {
            category = "errcode-fallback"
            message = "unmapped errCode=$errCode source=$source"
            level = SentryLevel.WARNING
            setData("errCode", errCode)
            setData("source", source.name)
            setData("errMsg", msgSnippet)
        }
        Sentry.addBreadcrumb(breadcrumb)
    }
}

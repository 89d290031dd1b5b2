package com.meldatra.core.preferences

/**
 * Which shared-preference keys an organisation change wipes: everything tied to the signed-in
 * account or the organisation's data is cleared; device settings (language, input, update
 * prompt), the markers of the effective organisation and the local telemetry are kept. A key that
 * matches neither list is left in place and reported as unclassified.
 */
object OrgSpKeyCleanupPolicy {

    enum class Classification { CLEAR, KEEP, UNKNOWN }

    private val KEEP_KEYS = setOf(
        "_migration_completed",
        "entry_code",
        "last_effective_entry_code",
        "last_effective_client_id",
        "language_language",
        "language_country",
        "SETTING_SEND_MESSAGE_BY_ENTER",
        "SP_UPGRADE_URL",
        "versionNotTipDate",
    )

    private val KEEP_PREFIXES = listOf("conv_list_telemetry_")

    private val CLEAR_KEYS = setOf(
        "openim_user_id",
        "openim_im_token",
        "openim_chat_token",
        "token",
        "isLogin",
        "id",
        "VChatUserID",
        "nickName",
        "headImage",
        "SP_USER_INFO",
        "SP_FILE_LIMITS",
        "MY_PROFILE_CACHE_JSON",
        "search_history",
        "tag_member_limit",
        "tag_upgrade_message",
        "broadcast_picked_collect",
        "selected_category_id",
        "pending_call_terminations",
        "pending_departed_cleanups",
        "pending_kick_purge_jobs",
        "remote_diagnostic_state",
    )

    private val CLEAR_PREFIXES = listOf("business_account_")

    fun classify(key: String): Classification = when {
        key in KEEP_KEYS || KEEP_PREFIXES.any { key.startsWith(it) } -> Classification.KEEP
        key in CLEAR_KEYS || CLEAR_PREFIXES.any { key.startsWith(it) } -> Classification.CLEAR
        else -> Classification.UNKNOWN
    }
}

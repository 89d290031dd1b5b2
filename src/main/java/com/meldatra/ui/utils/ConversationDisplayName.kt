package com.meldatra.ui.utils

/**
 * Title rules by conversation type:
 * - **Single chat** (type 1): prefer [fallbackNickname], then [showName] unless it is blank or
 *   "UserNotFound", else the [unknownUser] placeholder.
 * - **Other types**: use [showName] as-is, or "" when it is null.
 */
object ConversationDisplayName {

    /**
     * The unknownUser lambda runs only when a single chat falls through to the placeholder.
     */
    fun resolveDisplayName(
        conversationType: Int,
        showName: String?,
        fallbackNickname: String?,
        unknownUser: () -> String,
    ): String {
        // A blank showName is kept for non-single types, unlike type 1.
        return when (conversationType) {
            1 -> when {
                !fallbackNickname.isNullOrBlank() -> fallbackNickname
                !showName.isNullOrBlank() &&
                    showName != "UserNotFound" -> showName
                else -> unknownUser()
            }
            else -> showName ?: ""
        }
    }

    /**
     * The placeholder is computed by the caller even when it goes unused.
     */
    fun resolveDisplayNameOrDefault(
        conversationType: Int,
        showName: String?,
        fallbackNickname: String?,
        unknownUser: String,
    ): String = resolveDisplayName(conversationType, showName, fallbackNickname) { unknownUser }
}

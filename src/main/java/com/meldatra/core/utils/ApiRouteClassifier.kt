/*
 * Assigns an API request path a coarse category string. categorize normalizes the path, tries an
 * exact lookup in routeCategories, then tests the invite-token pattern, and otherwise hands off to
 * fallbackCategory, so a table entry always wins over the pattern.
 */
package com.meldatra.core.utils

object ApiRouteClassifier {

    fun categorize(path: String): String {
        // trimStart removes every leading slash before one is added back, so "account/login" and
        // "//account/login" both become "/account/login"; trailing slashes, query strings and
        // letter case are left untouched and make the lookup miss.
        val normalizedPath = "/" + path.trimStart('/')
        routeCategories[normalizedPath]?.let { return it }
        // matches needs the whole path to fit: "/api/client/invite/ab_1" gives "group", while an
        // empty token, a token over 64 characters or any extra segment goes to the fallback.
        if (!inviteTokenPathPattern.matches(normalizedPath)) {
            return fallbackCategory(normalizedPath)
        }
        return "group"
    }

    /**
     * Ignores its argument and returns "other" for every path.
     */
    fun fallbackCategory(path: String): String = "other"

    val routeCategories: Map<String, String> = mapOf(
        "/account/area_code/list" to "account",
        "/account/code/send" to "account",
        "/account/code/verify" to "account",
        "/account/delete" to "account",
        "/account/delete/cancel" to "account",
        "/account/delete/status" to "account",
        "/account/login" to "account",
        "/account/logout" to "account",
        "/account/password/change" to "account",
        "/account/password/initial" to "account",
        "/account/password/reset" to "account",
        "/account/password/status" to "account",
        "/account/register" to "account",
        "/api/chat/search/user" to "user",
        "/api/client/groups/invite/reset" to "group",
        "/api/client/groups/join-by-invite" to "group",
        "/app-config/version" to "app_config",
        "/app/config/get" to "app_config",
        "/batch_message_assistant/config" to "batch_message",
        "/batch_message_assistant/history/delete" to "batch_message",
        "/batch_message_assistant/history/list" to "batch_message",
        "/batch_message_assistant/send" to "batch_message",
        "/chat/report/submit" to "report",
        "/custom-emoji/Add" to "custom_emoji",
        "/custom-emoji/Delete" to "custom_emoji",
        "/custom-emoji/List" to "custom_emoji",
        "/custom-emoji/Reorder" to "custom_emoji",
        "/feedback/submit" to "report",
        "/friend/detail" to "friend",
        "/friend/source/resolve" to "friend",
        "/qr/generate" to "qr",
        "/qr/resolve" to "qr",
        "/tag/AddFriendToTag" to "tag",
        "/tag/AddTagMembers" to "tag",
        "/tag/CreateTag" to "tag",
        "/tag/DeleteTags" to "tag",
        "/tag/GetTagMembers" to "tag",
        "/tag/GetTagsWithLimit" to "tag",
        "/tag/RemoveFriendFromTag" to "tag",
        "/tag/RemoveTagMember" to "tag",
        "/tag/UpdateTag" to "tag",
        "/user/check_disabled_status" to "user",
        "/user/find/full" to "user",
        "/user/update" to "user",
    )

    private val inviteTokenPathPattern = Regex("/api/client/invite/[A-Za-z0-9_-]{1,64}")
}

/*
 * Validates where a friend request came from, producing either a source group id or a virtual id.
 * fromEntry matches the source string to a case, checks the group id and chat id against it, then
 * calls of, the only factory path past the private constructor.
 */
package com.meldatra.core.entity.kotlin

data class FriendRequestSource private constructor(
    val sourceGroupID: String,
    val virtualId: String
) {
    companion object {
        fun fromEntry(source: String, chatId: String, groupId: Long): FriendRequestSource = when {
            groupId < 0 -> throw IllegalArgumentException("Failed requirement.")
            // Group cards are tested first and must name the same positive id: "Group:42:Card"
            // with groupId 42 yields sourceGroupID "42".
            isGroupCard(source) -> {
                require(groupId > 0L && source == "Group:$groupId:Card")
                require(CardVirtualId.isValid(chatId))
                of(groupId.toString(), "")
            }
            // A Session card needs groupId 0 and a valid card chat id, which becomes the virtual
            // id.
            Regex("^(Group|Session):[^:]*:Card$").matches(source) -> {
                require(groupId == 0L && CardVirtualId.isValid(chatId))
                of("", chatId)
            }
            source == RequestApplyFriend.getTypeContent(RequestApplyFriend.SOURCE_TYPE.Search, "") -> {
                require(chatId.isNotBlank() && groupId == 0L)
                of("", chatId)
            }
            else -> {
                // Any other source takes no chat id and keeps the group id only when it is
                // positive.
                require(chatId.isEmpty())
                of(if (groupId > 0L) groupId.toString() else "", "")
            }
        }

        fun isGroupCard(source: String): Boolean = source.startsWith("Group:") && source.endsWith(":Card")

        fun of(sourceGroupID: String, virtualId: String): FriendRequestSource {
            // At most one id may be set, and each set id must be non-blank and no longer than 64
            // code points.
            require(sourceGroupID.isEmpty() || virtualId.isEmpty())
            listOf(sourceGroupID, virtualId).forEach { value ->
                if (value.isNotEmpty()) {
                    require(value.isNotBlank() && value.codePointCount(0, value.length) <= 64)
                }
            }
            return FriendRequestSource(sourceGroupID, virtualId)
        }
    }
}

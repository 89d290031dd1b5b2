package com.meldatra.core.entity.kotlin

/**
 * Where a friend request was started from. The source is sent with the request as
 * "Place:id:Entry", e.g. "Group:42:Card" for a card shared in group 42.
 */
object RequestApplyFriend {

    enum class SOURCE_TYPE(val place: String, val entry: String) {
        Search("Search", ""),
        Group_Head("Group", "Head"),
        Group_Card("Group", "Card"),
        Session_Card("Session", "Card"),
        Group_Add_Friend("Group", "AddFriend"),
    }

    fun getTypeContent(type: SOURCE_TYPE, content: String): String =
        "${type.place}:$content:${type.entry}"
}

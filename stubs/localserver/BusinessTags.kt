// Stand-in for the business server: each user's contact tags and their members.
package localserver

import localserver.BusinessServer.Call
import localserver.BusinessServer.Fail

internal object BusinessTags {
    private class Tag(val id: Int, var name: String) {
        val members = LinkedHashSet<String>()
    }

    private val tagLimit = BusinessServer.setting("tagLimit", "50").toInt()
    private val memberLimit = BusinessServer.setting("tagMemberLimit", "500").toInt()
    private var nextId = 1
    private val byOwner = HashMap<String, LinkedHashMap<Int, Tag>>()

    private fun tagsOf(owner: String) = byOwner.getOrPut(owner) { LinkedHashMap() }

    private fun tag(owner: String, id: Long?): Tag =
        id?.let { tagsOf(owner)[it.toInt()] } ?: throw Fail(20501, "tag not found")

    private fun tagName(call: Call): String {
        val name = call.body.str("TagName")?.trim().orEmpty()
        if (name.isEmpty() || name.length > 20) throw Fail(100, "TagName invalid")
        return name
    }

    /** Adding someone to a tag needs them to be a friend when the IM service can tell. */
    private fun checkFriend(owner: String, memberID: String) {
        val im = BusinessServer.im
        if (BusinessAccounts.users[memberID] == null && im == null) throw Fail(1101, "user not found")
        if (im != null && !im.isFriend(owner, memberID)) throw Fail(1303, "not a friend")
    }

    private fun addTo(tag: Tag, ids: Collection<String>) {
        if ((tag.members + ids).size > memberLimit) throw Fail(20502, "tag member limit reached")
        tag.members.addAll(ids)
    }

    private fun displayName(owner: String, memberID: String): String =
        BusinessServer.im?.friendRemark(owner, memberID)?.takeIf { it.isNotEmpty() }
            ?: BusinessAccounts.users[memberID]?.nickname.orEmpty()

    fun create(call: Call): Any {
        val owner = call.me().userID
        val name = tagName(call)
        val tags = tagsOf(owner)
        if (tags.values.any { it.name == name }) throw Fail(20500, "tag name exists")
        if (tags.size >= tagLimit) throw Fail(20503, "tag limit reached")
        val tag = Tag(nextId++, name)
        tags[tag.id] = tag
        return obj("Id" to tag.id, "Name" to tag.name)
    }

    fun list(call: Call): Any {
        val owner = call.me().userID
        return obj(
            "Tags" to tagsOf(owner).values.map { tag ->
                obj(
                    "Id" to tag.id, "TagName" to tag.name, "TagCount" to tag.members.size,
                    "TagMember" to tag.members.mapNotNull { id ->
                        id.toLongOrNull()?.let { obj("Id" to it, "Name" to displayName(owner, id)) }
                    },
                )
            },
            "TagMemberLimit" to memberLimit,
        )
    }

    fun update(call: Call): Any? {
        val owner = call.me().userID
        val tag = tag(owner, call.body.long("TagId"))
        val name = tagName(call)
        if (tagsOf(owner).values.any { it !== tag && it.name == name }) throw Fail(20500, "tag name exists")
        tag.name = name
        return null
    }

    fun delete(call: Call): Any? {
        val owner = call.me().userID
        val ids = call.body.longs("TagIds", "tag_ids") ?: throw Fail(100, "TagIds must be provided")
        ids.forEach { tag(owner, it) }
        ids.forEach { tagsOf(owner).remove(it.toInt()) }
        return null
    }

    fun addFriendToTags(call: Call): Any? {
        val owner = call.me().userID
        val friendID = call.body.str("FriendId") ?: throw Fail(100, "FriendId must be provided")
        val tags = (call.body.longs("TagIds") ?: throw Fail(100, "TagIds must be provided")).map { tag(owner, it) }
        checkFriend(owner, friendID)
        tags.forEach { addTo(it, listOf(friendID)) }
        return null
    }

    fun removeFriendFromTags(call: Call): Any? {
        val owner = call.me().userID
        val friendID = call.body.str("FriendId") ?: throw Fail(100, "FriendId must be provided")
        val tags = (call.body.longs("TagIds") ?: throw Fail(100, "TagIds must be provided")).map { tag(owner, it) }
        tags.forEach { it.members.remove(friendID) }
        return null
    }

    fun addMembers(call: Call): Any? {
        val owner = call.me().userID
        val tag = tag(owner, call.body.long("TagId"))
        val ids = call.body.strings("MemberIds", "FriendIds") ?: throw Fail(100, "MemberIds must be provided")
        ids.forEach { checkFriend(owner, it) }
        addTo(tag, ids)
        return null
    }

    fun removeMember(call: Call): Any? {
        val owner = call.me().userID
        val tag = tag(owner, call.body.long("TagId"))
        val memberID = call.body.str("MemberId", "FriendId") ?: throw Fail(100, "MemberId must be provided")
        if (!tag.members.remove(memberID)) throw Fail(1101, "not a member of this tag")
        return null
    }

    fun members(call: Call): Any {
        val owner = call.me().userID
        val tag = tag(owner, call.body.long("TagID"))
        return tag.members.map { id ->
            obj(
                "TagId" to tag.id, "MemberId" to id, "NickName" to displayName(owner, id),
                "HeadImg" to BusinessAccounts.users[id]?.faceURL.orEmpty(),
            )
        }
    }

    /** (tag id, tag name) of the owner's tags that hold [memberID]. */
    fun tagsOf(owner: String, memberID: String): List<Pair<Int, String>> =
        tagsOf(owner).values.filter { memberID in it.members }.map { it.id to it.name }

    /** Members of the owner's tag [tagID], null when there is no such tag. */
    fun membersOf(owner: String, tagID: Long?): Set<String>? = tagID?.let { tagsOf(owner)[it.toInt()]?.members?.toSet() }

    /** Drops a deleted account's tags and its place in other users' tags. */
    fun forget(userID: String) {
        byOwner.remove(userID)
        byOwner.values.forEach { tags -> tags.values.forEach { it.members.remove(userID) } }
    }
}

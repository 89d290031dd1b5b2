package com.meldatra.openim.mapper

import com.meldatra.core.entity.kotlin.CommonGroup
import com.meldatra.core.entity.kotlin.FriendDetailResponse
import com.meldatra.core.entity.kotlin.FriendInfo
import com.meldatra.core.entity.kotlin.TagInfo
import com.meldatra.openim.api.model.ChatServerFriendDetailCommonGroup
import com.meldatra.openim.api.model.ChatServerFriendDetailResponse
import com.meldatra.openim.api.model.ChatServerFriendDetailTag

/**
 * Mapper: ChatServer FriendDetailResponse → VChatKT FriendDetailResponse
 */
object FriendDetailMapper {

    /**
     * Only the ID, name, face URL and member count come from the source, and every other argument
     * is a fixed zero or empty value. A non-numeric groupID becomes 0.
     */
    private fun toCommonGroup(src: ChatServerFriendDetailCommonGroup): CommonGroup {
        return CommonGroup(
            src.groupID.toLongOrNull() ?: 0L,
            0L,
            "",
            "",
            src.groupName,
            "",
            src.faceURL,
            "",
            src.memberCount,
            0,
            0,
            0,
            0,
            0L,
            "",
            0,
            0,
            0,
            0
        )
    }

    private fun toTagInfo(src: ChatServerFriendDetailTag): TagInfo {
        return TagInfo(id = src.tagID, tagName = src.tagName)
    }

    /**
     * ChatServer FriendDetailResponse → VChatKT FriendDetailResponse
     * @param chatPortal ChatServer 响应（含 Portal 扩展字段）
     * @param gender 性别
     * @param country 国家
     * @param province 省份
     * @param city 城市
     * @param sign 个性签名
     * @param isOnline 是否在线
     * @param onlineDesc 在线描述文案
     */
    fun toFriendDetailResponse(
        chatPortal: ChatServerFriendDetailResponse,
        gender: Int,
        country: String,
        province: String,
        city: String,
        sign: String,
        isOnline: Int,
        onlineDesc: String
    ): FriendDetailResponse {
        // A non-numeric userID becomes 0L and type is always 0. The friend's remark is carried in
        // remarkName.
        val friendInfo = FriendInfo(
            uid = chatPortal.userID.toLongOrNull() ?: 0L,
            type = 0,
            headImg = chatPortal.faceURL,
            nickName = chatPortal.nickname,
            gender = gender,
            country = country,
            province = province,
            city = city,
            sign = sign,
            vChatId = chatPortal.virtualId,
            isOnline = isOnline,
            remarkName = chatPortal.remark,
            onlineDesc = onlineDesc
        )
        // An empty commonGroups or tags list becomes null rather than an empty list, while
        // commonGroupCount still reports the size, e.g. 0.
        return FriendDetailResponse(
            friendInfo = friendInfo,
            commonGroup = chatPortal.commonGroups.takeIf { it.isNotEmpty() }?.map { toCommonGroup(it) },
            commonGroupCount = chatPortal.commonGroups.size,
            tagInfo = chatPortal.tags.takeIf { it.isNotEmpty() }?.map { toTagInfo(it) }
        )
    }
}

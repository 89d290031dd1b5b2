/*
 * Group holds one group's profile, membership counts, latest-message summary and posting-limit
 * settings, with Gson mapping each property to the JSON key in its SerializedName. Its derived
 * flags turn the integer codes into booleans; isCanAddFriend compares addFriend against
 * GroupMemberFriendPermission.ALLOWED.sdkValue. As a Parcelable it can travel between Android
 * components: writeToParcel flattens every field in a fixed order, and the Parcel constructor
 * reads the same order back. The two methods must stay in step field for field.
 */
package com.meldatra.core.entity.kotlin

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

/**
 * 群组数据类
 */
data class Group(
    @SerializedName("ID")
    var id: Long = 0,
    @SerializedName("CreatorID")
    var creatorId: Long = 0,
    @SerializedName("CreatorName")
    var creatorName: String? = null,
    @SerializedName("CreatorHeadImg")
    var creatorHeadImg: String? = null,
    @SerializedName("GroupName")
    var groupName: String? = null,
    @SerializedName("Info")
    var info: String? = null,
    @SerializedName("GroupImg")
    var groupImg: String? = null,
    @SerializedName("CreateTime")
    var createTime: String? = null,
    @SerializedName("UserCount")
    var userCount: Int = 0,
    @SerializedName("MaxUserCount")
    var maxUserCount: Int = 0,
    @SerializedName("JoinType")
    var joinType: Int = 0, // 1：私密群
    @SerializedName("ReadDelete")
    var readDelete: Int = 0,
    @SerializedName("AutoDeleteTime")
    var autoDeleteTime: Int = 0,
    @SerializedName("type")
    var type: Int = 0,
    @SerializedName("total")
    var total: Int = 0,
    @SerializedName("isApply")
    var isApply: Boolean = false, // 是否已申请
    @SerializedName("AddFriend")
    var addFriend: Int = 0, // 是否能被加好友
    @SerializedName("AllBan")
    var allBan: Int = 0,
    @SerializedName("GroupCode")
    var groupCode: String? = null,
    @SerializedName("IsNotDisturb")
    var isNotDisturb: Int = 0,
    @SerializedName("GroupType")
    var groupType: Int = 0, // 群类型：1-访客频道
    @SerializedName("LastMsg")
    var lastMsg: String? = null,
    @SerializedName("LastMsgTimeStamp")
    var lastMsgTimeStamp: Long = 0,
    @SerializedName("LastMsgUserID")
    var lastMsgUserID: Long = 0,
    @SerializedName("GroupJoinApplyCount")
    var groupJoinApplyCount: Int = 0,

    // ========== 群限制配置 ==========

    /** 慢速模式限制，默认 null */
    @SerializedName("slowModeLimit")
    val slowModeLimit: Int? = null,

    /** 新成员入群后冷却时间（秒），默认 0 */
    @SerializedName("newMemberCooldownSeconds")
    val newMemberCooldownSeconds: Int = 0,

    /** 是否启用高级冷却 */
    @SerializedName("advancedCooldownEnabled")
    val advancedCooldownEnabled: Boolean = false
) : Parcelable {

    /**
     * 群是否全员禁言
     */
    val isAllBan: Boolean get() = allBan == 1

    /**
     * 是否可以添加为好友
     */
    val isCanAddFriend: Boolean get() = addFriend == GroupMemberFriendPermission.ALLOWED.sdkValue

    /**
     * 是否为访客频道（群类型为 1）
     */
    val isGuestChannel: Boolean get() = groupType == 1

    /**
     * 是否为私密群
     */
    val isPrivateGroup: Boolean get() = joinType == 1

    // Reads the fields in exactly the order writeToParcel writes them. Adding, removing or
    // reordering a field on one side without the other shifts every later read onto the wrong
    // bytes. Booleans arrive as ints, and any non-zero value counts as true.
    constructor(parcel: Parcel) : this(
        id = parcel.readLong(),
        creatorId = parcel.readLong(),
        creatorName = parcel.readString(),
        creatorHeadImg = parcel.readString(),
        groupName = parcel.readString(),
        info = parcel.readString(),
        groupImg = parcel.readString(),
        createTime = parcel.readString(),
        userCount = parcel.readInt(),
        maxUserCount = parcel.readInt(),
        joinType = parcel.readInt(),
        readDelete = parcel.readInt(),
        autoDeleteTime = parcel.readInt(),
        type = parcel.readInt(),
        total = parcel.readInt(),
        isApply = parcel.readInt() != 0,
        addFriend = parcel.readInt(),
        allBan = parcel.readInt(),
        groupCode = parcel.readString(),
        isNotDisturb = parcel.readInt(),
        groupType = parcel.readInt(),
        lastMsg = parcel.readString(),
        lastMsgTimeStamp = parcel.readLong(),
        lastMsgUserID = parcel.readLong(),
        groupJoinApplyCount = parcel.readInt(),
        // 先读是否存在的标记，非 0 时再读取值
        slowModeLimit = if (parcel.readInt() == 0) null else parcel.readInt(),
        newMemberCooldownSeconds = parcel.readInt(),
        advancedCooldownEnabled = parcel.readInt() != 0
    )

    // Strings go through writeString, which carries null, so the nullable String fields come back
    // as null. Numbers use writeLong or writeInt to match their Kotlin types.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(id)
        parcel.writeLong(creatorId)
        parcel.writeString(creatorName)
        parcel.writeString(creatorHeadImg)
        parcel.writeString(groupName)
        parcel.writeString(info)
        parcel.writeString(groupImg)
        parcel.writeString(createTime)
        parcel.writeInt(userCount)
        parcel.writeInt(maxUserCount)
        parcel.writeInt(joinType)
        parcel.writeInt(readDelete)
        parcel.writeInt(autoDeleteTime)
        parcel.writeInt(type)
        parcel.writeInt(total)
        // Parcel has no plain boolean write here, so isApply is stored as 1 or 0.
        parcel.writeInt(if (isApply) 1 else 0)
        parcel.writeInt(addFriend)
        parcel.writeInt(allBan)
        parcel.writeString(groupCode)
        parcel.writeInt(isNotDisturb)
        parcel.writeInt(groupType)
        parcel.writeString(lastMsg)
        parcel.writeLong(lastMsgTimeStamp)
        parcel.writeLong(lastMsgUserID)
        parcel.writeInt(groupJoinApplyCount)
        // null 时只写 0；否则先写 1 作为标记，再写值
        val slowModeLimit = slowModeLimit
        // With slowModeLimit = 5 this writes the ints 1 then 5, and the reader returns 5. With
        // null it writes only 0, so the reader consumes a single int and yields null. A real value
        // of 0 is written as 1, 0 and is read back as 0, not null.
        if (slowModeLimit == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(slowModeLimit)
        }
        // These last two fields come after the optional slowModeLimit block. Their offset
        // therefore depends on whether one or two ints were written before them.
        parcel.writeInt(newMemberCooldownSeconds)
        // advancedCooldownEnabled is encoded as 1 or 0, the same way as isApply.
        parcel.writeInt(if (advancedCooldownEnabled) 1 else 0)
    }

    // Zero means no special contents, such as file descriptors, are flagged.
    override fun describeContents(): Int = 0

    // Naming the companion object CREATOR gives Group the static CREATOR field that Android looks
    // up to rebuild Parcelable objects.
    companion object CREATOR : Parcelable.Creator<Group> {
        override fun createFromParcel(parcel: Parcel): Group = Group(parcel)
        /**
         * The array comes back filled with nulls of the requested size, ready for the caller to
         * fill.
         */
        override fun newArray(size: Int): Array<Group?> = arrayOfNulls(size)
    }
}

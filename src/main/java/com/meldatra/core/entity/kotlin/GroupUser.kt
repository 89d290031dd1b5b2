/*
 * Holds one group member's record. Gson fills it from JSON keys through SerializedName, and it
 * travels between Android components as a Parcelable. Computed properties turn numeric codes into
 * role, mute and online flags and choose a display name. writeToParcel and CREATOR must handle the
 * same fields in the same order and types, so a new field needs a matching change at the same
 * position in both.
 */
package com.meldatra.core.entity.kotlin

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.meldatra.core.utils.TimestampParser

/**
 * The last four properties have no SerializedName, so Gson matches them by their Kotlin names.
 */
data class GroupUser(
    @SerializedName("ID")
    var id: Long = 0,
    @SerializedName("GroupID")
    var groupId: Long = 0,
    @SerializedName("GroupName")
    var groupName: String? = null,
    @SerializedName("GroupImg")
    var groupImg: String? = null,
    @SerializedName("UserID")
    var userId: Long = 0,
    @SerializedName("UserNickName")
    var userNickName: String? = null,
    @SerializedName("Role")
    var role: Int = 0,
    @SerializedName("GroupMemberName")
    var groupMemberName: String? = null,
    @SerializedName("UserHeadImg")
    var userHeadImg: String? = null,
    @SerializedName("Gender")
    var gender: Int = 0,
    @SerializedName("JoinTime")
    var joinTime: String? = null,
    @SerializedName("ReadStatus")
    var readStatus: Int = 1,
    @SerializedName("Status")
    var status: Int = 1,
    @SerializedName("OnLine")
    var onLine: Int = 0,
    @SerializedName("OnlineDesc")
    var onlineDesc: String? = null,
    @SerializedName("LastOnlineTime")
    var lastOnlineTime: String? = null,
    @SerializedName("VisibilityLevel")
    var visibilityLevel: Int = -1,
    /** Local only: remark of the member's user if exists. */
    var remarkName: String? = null,
    var isFriend: Boolean = false,
    var openIMUserID: String = "",
    /** Local only: new member cooldown exemption */
    var newMemberCooldownExempt: Boolean = false
) : Parcelable {

    // Role 9 is admin, role 10 is owner
    val isAdmin: Boolean get() = role == 9
    val isOwner: Boolean get() = role == 10
    /**
     * This is true for both admin (9) and owner (10), while isAdmin is true only for 9.
     */
    fun hasAdminPermission(): Boolean = role == 9 || role == 10

    /** Display name: remark > member name > nickname */
    val displayName: String get() = when {
        // A blank remark falls through, so remark "  " with member name "Ann" gives "Ann". The
        // elvis only satisfies the type, since a var is not smart-cast.
        !remarkName.isNullOrBlank() -> remarkName ?: ""
        !groupMemberName.isNullOrBlank() -> groupMemberName ?: ""
        else -> userNickName ?: ""
    }

    /**
     * The match ignores case and looks for a substring in any of the three names. An empty query
     * matches any non-null name, and if all three names are null the result is false.
     */
    fun nameContains(query: String): Boolean {
        val q = query.lowercase()
        return userNickName?.lowercase()?.contains(q) == true
                || groupMemberName?.lowercase()?.contains(q) == true
                || remarkName?.lowercase()?.contains(q) == true
    }

    /**
     * The default status of 1 means a record without this key is not muted.
     */
    val isMuted: Boolean get() = status == 0
    val isOnline: Boolean get() = onLine == 1

    /** Parsed join time, 0 by default */
    val joinTimeMillis: Long get() = TimestampParser.parseTimestamp(joinTime, 0L)

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<GroupUser> {
            // Reads the fields in exactly the order writeToParcel writes them. The !! is safe only
            // because writeToParcel always writes a non-null openIMUserID.
            override fun createFromParcel(parcel: Parcel) = GroupUser(
                id = parcel.readLong(),
                groupId = parcel.readLong(),
                groupName = parcel.readString(),
                groupImg = parcel.readString(),
                userId = parcel.readLong(),
                userNickName = parcel.readString(),
                role = parcel.readInt(),
                groupMemberName = parcel.readString(),
                userHeadImg = parcel.readString(),
                gender = parcel.readInt(),
                joinTime = parcel.readString(),
                readStatus = parcel.readInt(),
                status = parcel.readInt(),
                onLine = parcel.readInt(),
                onlineDesc = parcel.readString(),
                lastOnlineTime = parcel.readString(),
                visibilityLevel = parcel.readInt(),
                remarkName = parcel.readString(),
                isFriend = parcel.readInt() != 0,
                openIMUserID = parcel.readString()!!,
                newMemberCooldownExempt = parcel.readInt() != 0
            )

            override fun newArray(size: Int): Array<GroupUser?> = arrayOfNulls(size)
        }
    }

    /**
     * Returns 0 because no file descriptors are written.
     */
    override fun describeContents() = 0

    /**
     * Changing this order without changing createFromParcel to match would shift every field read
     * after the change.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(id)
        parcel.writeLong(groupId)
        parcel.writeString(groupName)
        parcel.writeString(groupImg)
        parcel.writeLong(userId)
        parcel.writeString(userNickName)
        parcel.writeInt(role)
        parcel.writeString(groupMemberName)
        parcel.writeString(userHeadImg)
        parcel.writeInt(gender)
        parcel.writeString(joinTime)
        parcel.writeInt(readStatus)
        parcel.writeInt(status)
        parcel.writeInt(onLine)
        parcel.writeString(onlineDesc)
        parcel.writeString(lastOnlineTime)
        parcel.writeInt(visibilityLevel)
        parcel.writeString(remarkName)
        // Booleans are written as 1 or 0, and any nonzero value reads back as true.
        parcel.writeInt(if (isFriend) 1 else 0)
        parcel.writeString(openIMUserID)
        parcel.writeInt(if (newMemberCooldownExempt) 1 else 0)
    }
}

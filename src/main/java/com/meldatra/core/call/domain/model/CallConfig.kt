/*
 * Carries the settings for a single or group voice call and passes them between Android components
 * as a Parcelable. writeToParcel and createFromParcel must keep the same field order. Nullable
 * longs are written behind an int flag, and the invited-ID list is written behind a count. isValid
 * checks the ID that matches the call type, needsToken reports a missing token or room, and
 * isTokenExpired compares expireTime with the device clock.
 */
package com.meldatra.core.call.domain.model

import android.os.Parcel
import android.os.Parcelable

/**
 * 通話配置
 *
 * 包含語音通話所需的所有配置信息
 */
data class CallConfig(
    /** 通話類型 */
    val callType: CallType,

    /** 會話 ID */
    val sessionId: Long,

    /** 目標用戶 ID（單人語音時使用） */
    val targetUserId: Long? = null,

    /** 群組 ID（群組語音時使用） */
    val groupId: Long? = null,

    /** 目標用戶名稱 */
    val targetName: String,

    /** 目標用戶/群組頭像 URL */
    val targetAvatar: String? = null,

    /** 音頻 Token */
    val token: String = "",

    /** Token 過期時間（毫秒時間戳） */
    val expireTime: Long = 0,

    /** 音頻 Token 的本地用戶 ID（存放 uid） */
    val localUid: Int = 0,

    /** 是否來電 */
    val isIncoming: Boolean = false,

    /** 受邀用戶 ID 列表 */
    val invitedUserIds: List<Long> = emptyList(),

    /** 信令邀請 JSON */
    val signalingInvitationJson: String = "",

    /** 房間 ID */
    val roomID: String = "",

    /** Token 有效期 */
    val tokenTTL: Long = 0,

    /** 邀請者名稱 */
    val inviterName: String? = null
) : Parcelable {

    /**
     * 檢查 Token 是否已過期
     */
    fun isTokenExpired(): Boolean {
        // An expireTime of zero or less means no expiry is known, so this returns false; with
        // expireTime 1000 and a clock of 1001 it returns true.
        return expireTime > 0 && System.currentTimeMillis() > expireTime
    }

    /**
     * 驗證配置完整性
     */
    fun isValid(): Boolean {
        // Because when is used as a value, these two branches must cover every CallType; a
        // SINGLE_VOICE config that sets only groupId is invalid.
        return when (callType) {
            CallType.SINGLE_VOICE -> targetUserId != null && targetUserId > 0
            CallType.GROUP_VOICE -> groupId != null && groupId > 0
        }
    }

    /**
     * 檢查是否需要申請 Token
     */
    fun needsToken(): Boolean {
        // Either empty value is enough, so a config that has a token but no roomID still asks for
        // one.
        return token.isEmpty() || roomID.isEmpty()
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The enum is stored by name and restored with valueOf, which throws if the name does not
        // match a current constant.
        parcel.writeString(callType.name)
        parcel.writeLong(sessionId)
        // 可空 Long：先寫入旗標 (0 = null, 1 = 有值)
        if (targetUserId == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeLong(targetUserId)
        }
        if (groupId == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeLong(groupId)
        }
        parcel.writeString(targetName)
        parcel.writeString(targetAvatar)
        parcel.writeString(token)
        parcel.writeLong(expireTime)
        parcel.writeInt(localUid)
        parcel.writeInt(if (isIncoming) 1 else 0)
        // The count goes first so the reader knows how many longs follow, e.g. size 2 and then two
        // IDs.
        parcel.writeInt(invitedUserIds.size)
        for (id in invitedUserIds) {
            parcel.writeLong(id)
        }
        parcel.writeString(signalingInvitationJson)
        parcel.writeString(roomID)
        parcel.writeLong(tokenTTL)
        parcel.writeString(inviterName)
    }

    companion object CREATOR : Parcelable.Creator<CallConfig> {
        override fun createFromParcel(parcel: Parcel): CallConfig {
            // Reads must follow the write order exactly, and each !! throws if a string that must
            // not be null comes back null.
            return CallConfig(
                callType = CallType.valueOf(parcel.readString()!!),
                sessionId = parcel.readLong(),
                targetUserId = if (parcel.readInt() == 0) null else parcel.readLong(),
                groupId = if (parcel.readInt() == 0) null else parcel.readLong(),
                targetName = parcel.readString()!!,
                targetAvatar = parcel.readString(),
                token = parcel.readString()!!,
                expireTime = parcel.readLong(),
                localUid = parcel.readInt(),
                isIncoming = parcel.readInt() != 0,
                invitedUserIds = run {
                    val size = parcel.readInt()
                    ArrayList<Long>(size).apply { repeat(size) { add(parcel.readLong()) } }
                },
                signalingInvitationJson = parcel.readString()!!,
                roomID = parcel.readString()!!,
                tokenTTL = parcel.readLong(),
                inviterName = parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<CallConfig?> {
            return arrayOfNulls(size)
        }
    }
}

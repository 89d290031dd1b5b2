/*
 * Parcelable share-target entry that may be a group or a tag. writeToParcel writes all thirteen
 * constructor fields in declaration order, and CREATOR reads them back in that same order, so
 * adding, removing or reordering a field means changing both sides together, or later values are
 * misread.
 */
package com.meldatra.core.entity.kotlin

import android.os.Parcel
import android.os.Parcelable

/**
 * 分享目标列表项
 *
 * @property id 目标ID
 * @property name 名称
 * @property avatar 头像地址
 * @property isGroup 是否为群组
 * @property remarkName 备注名
 * @property selected 是否已选中
 * @property isRecentChat 是否为最近聊天
 * @property recentChatTime 最近聊天时间
 * @property joinTime 加入时间
 * @property enable 是否可用
 * @property isTag 是否为标签
 * @property tagCount 标签下的成员数量
 * @property canDelete 是否可删除
 */
data class ShareTarget(
    val id: Long,
    val name: String,
    val avatar: String,
    val isGroup: Boolean,
    val remarkName: String,
    val selected: Boolean = false,
    val isRecentChat: Boolean = false,
    val recentChatTime: Long = 0,
    val joinTime: Long = 0,
    val enable: Boolean = true,
    val isTag: Boolean = false,
    val tagCount: Int = 0,
    val canDelete: Boolean = true,
) : Parcelable {
    /**
     * 将对象写入Parcel
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The parcel holds values by position only, with no field names, so this order is the
        // format createFromParcel relies on.
        parcel.writeLong(id)
        parcel.writeString(name)
        parcel.writeString(avatar)
        // Each flag is stored as an int, true as 1 and false as 0, and the reader treats any
        // nonzero value as true.
        parcel.writeInt(if (isGroup) 1 else 0)
        parcel.writeString(remarkName)
        parcel.writeInt(if (selected) 1 else 0)
        parcel.writeInt(if (isRecentChat) 1 else 0)
        parcel.writeLong(recentChatTime)
        parcel.writeLong(joinTime)
        parcel.writeInt(if (enable) 1 else 0)
        parcel.writeInt(if (isTag) 1 else 0)
        parcel.writeInt(tagCount)
        parcel.writeInt(if (canDelete) 1 else 0)
    }

    /** 固定返回0 */
    override fun describeContents(): Int = 0

    companion object {
        /**
         * Parcel.Creator实现，读取顺序须与writeToParcel一致
         */
        @JvmField
        val CREATOR: android.os.Parcelable.Creator<ShareTarget> = object : android.os.Parcelable.Creator<ShareTarget> {
            // Arguments are positional and mirror the write order. The three strings use !!, so a
            // parcel carrying null there would throw NullPointerException.
            override fun createFromParcel(source: Parcel): ShareTarget = ShareTarget(
                source.readLong(),
                source.readString()!!,
                source.readString()!!,
                source.readInt() != 0,
                source.readString()!!,
                source.readInt() != 0,
                source.readInt() != 0,
                source.readLong(),
                source.readLong(),
                source.readInt() != 0,
                source.readInt() != 0,
                source.readInt(),
                source.readInt() != 0
            )
            // Gives a null-filled array of the requested size.
            override fun newArray(size: Int): Array<ShareTarget?> = arrayOfNulls(size)
        }
    }
}

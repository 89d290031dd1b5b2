/*
 * Carries voice-message data and flattens it into a Parcel: the two nullable strings first, then
 * duration and dataSize as longs. CREATOR reads them back in the same order, so reordering either
 * side corrupts the values.
 */
package com.meldatra.core.database.entity

import android.os.Parcel
import android.os.Parcelable

/**
 * 语音消息数据 Entity
 */
data class SoundElemData(
    val sourceUrl: String? = null,  // 语音来源地址
    val soundPath: String? = null,  // 语音文件路径
    val duration: Long = 0,         // 时长
    val dataSize: Long = 0          // 文件大小
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<SoundElemData> {
            override fun createFromParcel(parcel: Parcel) = SoundElemData(
                sourceUrl = parcel.readString(),
                soundPath = parcel.readString(),
                duration = parcel.readLong(),
                dataSize = parcel.readLong()
            )
            override fun newArray(size: Int) = arrayOfNulls<SoundElemData>(size)
        }
    }

    override fun describeContents() = 0
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(sourceUrl)
        parcel.writeString(soundPath)
        // The numeric fields are written as raw longs with no null flag, since they default to 0
        // rather than null.
        parcel.writeLong(duration)
        parcel.writeLong(dataSize)
    }
}

/*
 * Stores a search keyword with the millisecond time it was recorded, and lets it pass through an
 * Android Parcel, written and read back as the keyword followed by the timestamp.
 */
package com.meldatra.core.entity.kotlin

import android.os.Parcel
import android.os.Parcelable

/**
 * 搜索历史记录（Kotlin data class，精确可空性）
 */
data class SearchHistory(
    val keyword: String,
    val timestamp: Long = System.currentTimeMillis()
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(keyword)
        parcel.writeLong(timestamp)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<SearchHistory> {
        override fun createFromParcel(parcel: Parcel): SearchHistory {
            // Fields must be read in the same order writeToParcel wrote them.
            return SearchHistory(parcel.readString()!!, parcel.readLong())
        }

        override fun newArray(size: Int): Array<SearchHistory?> {
            return arrayOfNulls(size)
        }
    }
}

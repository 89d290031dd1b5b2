/*
 * Wraps the text of a text message and writes it to a Parcel as a single string.
 */
package com.meldatra.core.database.entity

import android.os.Parcel
import android.os.Parcelable

/**
 * 文本消息数据 Entity
 */
data class TextElemData(
    val content: String
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<TextElemData> {
            // The non-null assertion throws if the Parcel holds a null string at this position,
            // because content cannot be null.
            override fun createFromParcel(parcel: Parcel) = TextElemData(
                content = parcel.readString()!!
            )
            override fun newArray(size: Int) = arrayOfNulls<TextElemData>(size)
        }
    }

    override fun describeContents() = 0
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(content)
    }
}

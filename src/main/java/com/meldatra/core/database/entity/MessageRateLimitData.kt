/*
 * Rate-limit details written to a Parcel by hand. Creator reads the fields back in the same order
 * writeToParcel writes them.
 */
package com.meldatra.core.database.entity

import android.os.Parcel
import android.os.Parcelable

data class MessageRateLimitData(
    val errCode: Int = 1421,
    val retryAfterKnown: Boolean = false,
    val retryAfterSeconds: Long? = null,
) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(errCode)
        parcel.writeInt(if (retryAfterKnown) 1 else 0)

        // The nullable seconds value is written as a presence int and then the long. Null writes
        // just 0, and 30 writes 1 then 30L.
        if (retryAfterSeconds == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeLong(retryAfterSeconds)
        }
    }

    override fun describeContents(): Int = 0

    class Creator : Parcelable.Creator<MessageRateLimitData> {
        override fun createFromParcel(parcel: Parcel): MessageRateLimitData {
            // Kotlin evaluates named arguments in source order, so the reads match the write
            // order.
            return MessageRateLimitData(
                errCode = parcel.readInt(),
                retryAfterKnown = parcel.readInt() != 0,
                retryAfterSeconds = if (parcel.readInt() == 0) {
                    null
                } else {
                    parcel.readLong()
                },
            )
        }

        override fun newArray(size: Int): Array<MessageRateLimitData?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<MessageRateLimitData> = Creator()
    }
}

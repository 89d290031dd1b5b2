/*
 * Describes one message matched by a search, with fields bound to capitalised JSON keys for Gson
 * and a Parcelable form for passing between Android components. writeToParcel and createFromParcel
 * must list the nine fields in the same order, with longs and strings interleaved, or values would
 * land in the wrong fields.
 */
package com.meldatra.core.entity.kotlin

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

/**
 * 搜索结果详情（Kotlin data class，精确可空性）
 */
data class SearchResultDetail(
    @SerializedName("Id")
    var id: Long = 0,
    @SerializedName("UserId")
    var userId: Long = 0,
    @SerializedName("HeaderImg")
    var headerImg: String? = null,
    @SerializedName("Message")
    var message: String? = null,
    @SerializedName("CreateTime")
    var createTime: Long = 0,
    @SerializedName("SeqId")
    var seqId: Long = 0,
    @SerializedName("NickName")
    var nickName: String? = null,
    @SerializedName("MsgType")
    var msgType: String? = null,
    @SerializedName("ClientMsgID")
    val clientMsgID: String? = null
) : Parcelable {

    /**
     * Nullable strings are written as they are, since Parcel.writeString accepts null and
     * readString returns it, so null fields survive the round trip.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(id)
        parcel.writeLong(userId)
        parcel.writeString(headerImg)
        parcel.writeString(message)
        parcel.writeLong(createTime)
        parcel.writeLong(seqId)
        parcel.writeString(nickName)
        parcel.writeString(msgType)
        parcel.writeString(clientMsgID)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<SearchResultDetail> {
        override fun createFromParcel(parcel: Parcel): SearchResultDetail {
            // Arguments are positional and follow the constructor order, which matches the write
            // order: id, userId, headerImg, message, createTime, seqId, nickName, msgType,
            // clientMsgID.
            return SearchResultDetail(
                parcel.readLong(),
                parcel.readLong(),
                parcel.readString(),
                parcel.readString(),
                parcel.readLong(),
                parcel.readLong(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<SearchResultDetail?> {
            return arrayOfNulls(size)
        }
    }
}

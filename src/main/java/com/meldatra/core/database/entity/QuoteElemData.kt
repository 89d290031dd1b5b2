/*
 * Holds the data of a quoted message and moves it through Android Parcels. writeToParcel writes
 * the fields in a fixed order, and CREATOR reads them back in that same order, so both lists must
 * change together. The nullable quoteSeq travels as a presence flag, followed by the long only
 * when it is present.
 */
package com.meldatra.core.database.entity

import android.os.Parcel
import android.os.Parcelable

/**
 * 引用消息数据模型
 */
data class QuoteElemData(
    val text: String? = null,                    // 引用时输入框中的文本
    val quoteClientMsgID: String? = null,        // 引用消息的 clientMsgID
    val quoteSendID: String? = null,             // 引用消息发送者ID
    val quoteSenderNickname: String? = null,     // 引用消息发送者昵称
    val quoteContentType: Int = 0,               // 引用消息的内容类型
    val quoteSeq: Long? = null,                  // 引用消息的 sequence number
    val quoteDisplayContent: String? = null,     // 引用消息的显示内容
    val quoteThumbnailUrl: String? = null,      // 引用媒体（图片/视频）缩略图
    val quoteIsMigrated: Boolean = false         // 引用消息是否已迁移
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<QuoteElemData> {
            override fun createFromParcel(parcel: Parcel) = QuoteElemData(
                text = parcel.readString(),
                quoteClientMsgID = parcel.readString(),
                quoteSendID = parcel.readString(),
                quoteSenderNickname = parcel.readString(),
                quoteContentType = parcel.readInt(),
                quoteSeq = if (parcel.readInt() == 0) null else parcel.readLong(),
                quoteDisplayContent = parcel.readString(),
                quoteThumbnailUrl = parcel.readString(),
                quoteIsMigrated = parcel.readInt() != 0
            )
            override fun newArray(size: Int) = arrayOfNulls<QuoteElemData>(size)
        }
    }

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(text)
        parcel.writeString(quoteClientMsgID)
        parcel.writeString(quoteSendID)
        parcel.writeString(quoteSenderNickname)
        parcel.writeInt(quoteContentType)
        // The flag comes first, then the value. For example, quoteSeq 42 writes 1 and then 42,
        // while null writes only 0, which the reader maps back to null without reading a long.
        parcel.writeInt(if (quoteSeq == null) 0 else 1)
        if (quoteSeq != null) parcel.writeLong(quoteSeq)
        parcel.writeString(quoteDisplayContent)
        parcel.writeString(quoteThumbnailUrl)
        // The Boolean is stored as the int 1 or 0, and the reader treats any nonzero int as true.
        parcel.writeInt(if (quoteIsMigrated) 1 else 0)
    }
}

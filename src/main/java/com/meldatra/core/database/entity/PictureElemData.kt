/*
 * Image message content holding the source, big and thumbnail locations plus the pixel size,
 * written into a Parcel by hand and rebuilt by its Creator.
 */
package com.meldatra.core.database.entity

import android.os.Parcel
import android.os.Parcelable

/**
 * 图片消息内容，包含源图、大图、缩略图
 */
data class PictureElemData(
    val sourcePath: String? = null,
    val sourceUrl: String? = null,
    val bigUrl: String? = null,
    val snapshotUrl: String? = null,
    val width: Int = 0,
    val height: Int = 0
) : Parcelable {

    override fun writeToParcel(out: Parcel, flags: Int) {
        // Write order must match createFromParcel: four strings, then width, then height.
        out.writeString(sourcePath);out.writeString(sourceUrl);out.writeString(bigUrl);out.writeString(snapshotUrl);out.writeInt(width);out.writeInt(height);
    }

    override fun describeContents() = 0

    class Creator : Parcelable.Creator<PictureElemData> {
        override fun createFromParcel(parcel: Parcel) = PictureElemData(
            parcel.readString(), parcel.readString(), parcel.readString(),
            parcel.readString(), parcel.readInt(), parcel.readInt()
        )
        override fun newArray(size: Int) = arrayOfNulls<PictureElemData>(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PictureElemData> = Creator()
    }
}

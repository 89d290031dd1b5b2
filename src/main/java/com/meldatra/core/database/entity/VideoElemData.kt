/*
 * Data class holding a video's URL, local path, duration and size, plus its snapshot's URL, path
 * and pixel dimensions. It implements Parcelable by hand, so it can be passed through an Android
 * Parcel. writeToParcel writes the eight fields, and CREATOR reads them back into the constructor
 * in the same order.
 */
package com.meldatra.core.database.entity

import android.os.Parcel
import android.os.Parcelable

/**
 * Stores video and snapshot (thumbnail) metadata including URLs, paths, and dimensions.
 */
data class VideoElemData(
    val videoUrl: String? = null,
    val videoPath: String? = null,
    val snapshotUrl: String? = null,
    val snapshotPath: String? = null,
    val duration: Long = 0,
    val videoSize: Long = 0,
    val snapshotWidth: Int = 0,
    val snapshotHeight: Int = 0
) : Parcelable {

    /**
     * Strings may be null here, and writeString accepts null. The write order must match the read
     * order in createFromParcel, or fields come back shifted.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(videoUrl)
        parcel.writeString(videoPath)
        parcel.writeString(snapshotUrl)
        parcel.writeString(snapshotPath)
        parcel.writeLong(duration)
        parcel.writeLong(videoSize)
        parcel.writeInt(snapshotWidth)
        parcel.writeInt(snapshotHeight)
    }

    /**
     * Zero declares that the parcel holds no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<VideoElemData> = object : Parcelable.Creator<VideoElemData> {
            override fun createFromParcel(parcel: Parcel): VideoElemData {
                return VideoElemData(
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readLong(),
                    parcel.readLong(),
                    parcel.readInt(),
                    parcel.readInt()
                )
            }

            // Returns an array of nulls of the requested length for the framework to fill.
            override fun newArray(size: Int): Array<VideoElemData?> {
                return arrayOfNulls(size)
            }
        }
    }
}

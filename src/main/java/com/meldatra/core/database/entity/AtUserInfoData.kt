/*
 * Pairs a mentioned user's ID with their group nickname and parcels the two as consecutive
 * strings, matching how AtTextElemData reads its entries inline.
 */
package com.meldatra.core.database.entity

import android.os.Parcel
import android.os.Parcelable

data class AtUserInfoData(
    val atUserID: String = "",
    val groupNickname: String = "",
) : Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(atUserID)
        dest.writeString(groupNickname)
    }

    class Creator : Parcelable.Creator<AtUserInfoData> {
        override fun createFromParcel(source: Parcel): AtUserInfoData {
            // Arguments are evaluated left to right, so the first string read becomes atUserID; a
            // null string throws.
            return AtUserInfoData(source.readString()!!, source.readString()!!)
        }

        override fun newArray(size: Int): Array<AtUserInfoData?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AtUserInfoData> = Creator()
    }
}

/*
 * Describes one broadcast recipient that can be passed between screens as a Parcelable and turned
 * into a BatchMessageTarget for sending. writeToParcel and createFromParcel must keep the same
 * field order: type, id, name, avatar, memberCount.
 */
package com.meldatra.ui.my.chatsetting.broadcast

import android.os.Parcel
import android.os.Parcelable

import com.meldatra.openim.api.model.BatchMessageTarget

data class BroadcastTarget(
    val type: BroadcastTargetType,
    val id: String,
    val name: String = "",
    val avatar: String = "",
    val memberCount: Int = 1
) : Parcelable {
    /**
     * Only type (as its wireValue), id and name are carried over; avatar and memberCount are not.
     */
    fun toBatchMessageTarget(): BatchMessageTarget =
        BatchMessageTarget(type.wireValue, id, name)

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The enum is stored by its constant name and restored with valueOf, which throws for a
        // name no constant has.
        dest.writeString(type.name)
        dest.writeString(id)
        dest.writeString(name)
        dest.writeString(avatar)
        dest.writeInt(memberCount)
    }

    companion object CREATOR : Parcelable.Creator<BroadcastTarget> {
        override fun createFromParcel(parcel: Parcel): BroadcastTarget = BroadcastTarget(
            type = BroadcastTargetType.valueOf(parcel.readString()!!),
            id = parcel.readString()!!,
            name = parcel.readString()!!,
            avatar = parcel.readString()!!,
            memberCount = parcel.readInt()
        )

        override fun newArray(size: Int): Array<BroadcastTarget?> = arrayOfNulls(size)
    }
}

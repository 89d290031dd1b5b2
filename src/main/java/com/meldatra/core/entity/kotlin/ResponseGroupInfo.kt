/*
 * Carries group data, a member list, the caller's own GroupUser entry and a join-apply count,
 * filled by Gson from the keyed JSON and passed between Android components as a Parcelable.
 * writeToParcel and CREATOR.createFromParcel must handle the same values in the same order, or
 * every later value is misread.
 */
package com.meldatra.core.entity.kotlin

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class ResponseGroupInfo(
    @SerializedName("GroupData")
    var groupData: Group? = null,

    @SerializedName("Members")
    var members: List<GroupUser>? = null,

    @SerializedName("Self")
    var self: GroupUser? = null,

    @SerializedName("GroupJoinApplyCount")
    var groupJoinApplyCount: Int = 0
) : BaseResponseData(), Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Each nullable field is preceded by an int flag, 0 for null and 1 for present; for example, a
     * null group, two members, a present self and a count of 3 write 0, 1, 2, user, user, 1, user,
     * 3.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        if (groupData == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            groupData!!.writeToParcel(parcel, flags)
        }

        if (members == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            // The size goes before the items so the reader knows how many GroupUser entries to
            // consume.
            parcel.writeInt(members!!.size)
            for (user in members!!) {
                user.writeToParcel(parcel, flags)
            }
        }

        if (self == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            self!!.writeToParcel(parcel, flags)
        }

        parcel.writeInt(groupJoinApplyCount)
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<ResponseGroupInfo> =
            object : Parcelable.Creator<ResponseGroupInfo> {
                override fun createFromParcel(parcel: Parcel): ResponseGroupInfo {
                    var isFlag = parcel.readInt()

                    val group: Group? =
                        if (isFlag == 0)
                            null
                        else
                            Group.CREATOR.createFromParcel(parcel)

                    val users: ArrayList<GroupUser>? =
                        if (parcel.readInt() == 0)
                            null
                        else {
                            // The list is always rebuilt as an ArrayList, whatever List type was
                            // written.
                            val size = parcel.readInt()
                            val infos: ArrayList<GroupUser> = ArrayList(size)
                            for (i in 0 until size) {
                                infos.add(GroupUser.CREATOR.createFromParcel(parcel))
                            }
                            infos
                        }

                    val user: GroupUser? =
                        if (parcel.readInt() == 0)
                            null
                        else
                            GroupUser.CREATOR.createFromParcel(parcel)

                    val joinApplyCount = parcel.readInt()
                    return ResponseGroupInfo(group, users, user, joinApplyCount)
                }

                override fun newArray(size: Int): Array<ResponseGroupInfo?> {
                    return arrayOfNulls(size)
                }
            }
    }
}

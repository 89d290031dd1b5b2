/*
 * Defines the push-message payloads the app receives, as Kotlin data classes whose fields Gson
 * fills from JSON by the exact keys in each SerializedName, case included. Each subclass also
 * implements Parcelable by hand so it can travel in a Bundle or Intent. writeToParcel and the
 * matching CREATOR.createFromParcel must handle the same fields in the same order and types, since
 * a Parcel holds no field names. Adding, removing or reordering a property means changing both
 * methods together.
 */
package com.meldatra.core.entity.kotlin

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * Sealed, so a when over FcmMessage must cover the five subclasses here and needs no else branch.
 */
sealed class FcmMessage : Parcelable {
    data class CallMessage(
        @SerializedName("callerId")
        val callerId: Long,

        @SerializedName("chatSessionId")
        val chatSessionId: Long,

        @SerializedName("channelName")
        val channelName: String,

        @SerializedName("agoraToken")
        val agoraToken: String,

        @SerializedName("NickName")
        val nickName: String,

        @SerializedName("HeadImage")
        val headImage: String,

        @SerializedName("expireTime")
        val expireTime: Long
    ) : FcmMessage() {
        /**
         * Returns 0 because none of these payloads holds a file descriptor.
         */
        override fun describeContents(): Int = 0

        /**
         * Writes two longs, four strings, then one long. createFromParcel reads that exact
         * sequence back, so swapping any two writes would put values into the wrong properties.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeLong(callerId)
            parcel.writeLong(chatSessionId)
            parcel.writeString(channelName)
            parcel.writeString(agoraToken)
            parcel.writeString(nickName)
            parcel.writeString(headImage)
            parcel.writeLong(expireTime)
        }

        /**
         * Naming the companion CREATOR makes Kotlin emit a static CREATOR field on CallMessage,
         * which Android's Parcelable lookup requires.
         */
        companion object CREATOR : Parcelable.Creator<CallMessage> {
            /**
             * Reads in write order, with the arguments lining up with the constructor's
             * parameters. The !! throws a NullPointerException if a null string was written for
             * any of the four text fields.
             */
            override fun createFromParcel(parcel: Parcel): CallMessage {
                return CallMessage(
                    parcel.readLong(),
                    parcel.readLong(),
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readLong()
                )
            }

            /**
             * Returns an array of the given size with every slot null, for the framework to fill
             * when it unparcels arrays.
             */
            override fun newArray(size: Int): Array<CallMessage?> = arrayOfNulls(size)
        }
    }

    /**
     * Identifies one message within a one-to-one chat session by two ids.
     */
    data class ChatMessage(
        @SerializedName("chatSessionId")
        val chatSessionId: Long,

        @SerializedName("messageId")
        val messageId: Long
    ) : FcmMessage() {
        override fun describeContents(): Int = 0

        /**
         * Writes chatSessionId first, then messageId. Both are longs, so a mismatched read order
         * would not fail but would silently swap the ids.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeLong(chatSessionId)
            parcel.writeLong(messageId)
        }

        companion object CREATOR : Parcelable.Creator<ChatMessage> {
            override fun createFromParcel(parcel: Parcel): ChatMessage {
                return ChatMessage(
                    parcel.readLong(),
                    parcel.readLong()
                )
            }

            override fun newArray(size: Int): Array<ChatMessage?> = arrayOfNulls(size)
        }
    }

    /**
     * Carries only the id of a friend application.
     */
    data class FriendRequestMessage(
        @SerializedName("applicationId")
        val applicationId: Long
    ) : FcmMessage() {
        override fun describeContents(): Int = 0

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeLong(applicationId)
        }

        companion object CREATOR : Parcelable.Creator<FriendRequestMessage> {
            override fun createFromParcel(parcel: Parcel): FriendRequestMessage {
                return FriendRequestMessage(parcel.readLong())
            }

            override fun newArray(size: Int): Array<FriendRequestMessage?> = arrayOfNulls(size)
        }
    }

    /**
     * 群组相关
     */

    data class GroupCallMessage(
        @SerializedName("callerId")
        val callerId: Long,

        @SerializedName("groupId")
        val groupId: Long,

        @SerializedName("channelName")
        val channelName: String,

        @SerializedName("agora_Token")
        val agoraToken: String,

        @SerializedName("groupName")
        val groupName: String,

        @SerializedName("groupImage")
        val groupImage: String,

        @SerializedName("expireTime")
        val expireTime: Long
    ) : FcmMessage() {
        override fun describeContents(): Int = 0

        /**
         * Uses the same two-long, four-string, one-long layout as CallMessage, with groupId in the
         * second slot.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeLong(callerId)
            parcel.writeLong(groupId)
            parcel.writeString(channelName)
            parcel.writeString(agoraToken)
            parcel.writeString(groupName)
            parcel.writeString(groupImage)
            parcel.writeLong(expireTime)
        }

        companion object CREATOR : Parcelable.Creator<GroupCallMessage> {
            override fun createFromParcel(parcel: Parcel): GroupCallMessage {
                // The !! on each readString throws a NullPointerException if a null was written,
                // as in CallMessage.
                return GroupCallMessage(
                    parcel.readLong(),
                    parcel.readLong(),
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readLong()
                )
            }

            override fun newArray(size: Int): Array<GroupCallMessage?> = arrayOfNulls(size)
        }
    }

    data class GroupChatMessage(
        @SerializedName("groupId")
        val groupId: Long,

        @SerializedName("messageId")
        val messageId: Long
    ) : FcmMessage() {
        override fun describeContents(): Int = 0

        /**
         * Writes groupId then messageId. The CREATOR below reads them back in that order.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeLong(groupId)
            parcel.writeLong(messageId)
        }

        companion object CREATOR : Parcelable.Creator<GroupChatMessage> {
            override fun createFromParcel(parcel: Parcel): GroupChatMessage {
                return GroupChatMessage(
                    parcel.readLong(),
                    parcel.readLong()
                )
            }

            override fun newArray(size: Int): Array<GroupChatMessage?> = arrayOfNulls(size)
        }
    }
}

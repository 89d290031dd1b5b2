/*
 * Carries the six navigation arguments for the collect detail screen and converts them to and from
 * a Bundle and a SavedStateHandle. toBundle and toSavedStateHandle write every field under fixed
 * snake_case keys, and fromBundle and fromSavedStateHandle read those same keys back, so a value
 * written by one side and read by the matching side gives an equal instance. A missing key falls
 * back to the constructor default. A key that is present but holds null makes a reader throw
 * IllegalArgumentException, except for the Long and Boolean keys in fromBundle.
 */
package com.meldatra.ui.my.collect

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

/**
 * Defaults are 0L for both ids, empty strings for room name and clicked id, "all" for collectType
 * and false for broadcastPickMode; both readers below repeat these literals, so changing a default
 * here needs the same change in fromBundle and fromSavedStateHandle.
 */
data class CollectDetailFragmentArgs(
    val extraGroupId: Long = 0L,
    val extraChatSessionId: Long = 0L,
    val extraRoomName: String = "",
    val clickedCollectId: String = "",
    val collectType: String = "all",
    val broadcastPickMode: Boolean = false
) : NavArgs {
    @Suppress("CanBeVal", "LocalVariableName")
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putLong("extra_group_id", this.extraGroupId)
        result.putLong("extra_chat_session_id", this.extraChatSessionId)
        result.putString("extra_room_name", this.extraRoomName)
        result.putString("clicked_collect_id", this.clickedCollectId)
        result.putString("collect_type", this.collectType)
        result.putBoolean("broadcast_pick_mode", this.broadcastPickMode)
        return result
    }

    @Suppress("CanBeVal", "LocalVariableName")
    fun toSavedStateHandle(): SavedStateHandle {
        val result = SavedStateHandle()
        result.set("extra_group_id", this.extraGroupId)
        result.set("extra_chat_session_id", this.extraChatSessionId)
        result.set("extra_room_name", this.extraRoomName)
        result.set("clicked_collect_id", this.clickedCollectId)
        result.set("collect_type", this.collectType)
        result.set("broadcast_pick_mode", this.broadcastPickMode)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): CollectDetailFragmentArgs {
            // Sets the class loader the Bundle uses when it unparcels its values; this must happen
            // before the first read below.
            bundle.setClassLoader(CollectDetailFragmentArgs::class.java.classLoader)
            val extraGroupId: Long
            // Absent key gives 0L; a present key read with getLong also yields 0L when the stored
            // value is null or not a Long, so this branch never throws.
            if (bundle.containsKey("extra_group_id")) {
                extraGroupId = bundle.getLong("extra_group_id")
            } else {
                extraGroupId = 0L
            }
            val extraChatSessionId: Long
            if (bundle.containsKey("extra_chat_session_id")) {
                extraChatSessionId = bundle.getLong("extra_chat_session_id")
            } else {
                extraChatSessionId = 0L
            }
            val extraRoomName: String
            if (bundle.containsKey("extra_room_name")) {
                val extraRoomNameValue: String? = bundle.getString("extra_room_name")
                // A present but null string is rejected rather than replaced by "", because the
                // property is non-null and an empty default would hide the bad input.
                if (extraRoomNameValue == null) {
                    throw IllegalArgumentException("Argument \"extra_room_name\" is marked as non-null but was passed a null value.")
                }
                extraRoomName = extraRoomNameValue
            } else {
                extraRoomName = ""
            }
            val clickedCollectId: String
            if (bundle.containsKey("clicked_collect_id")) {
                val clickedCollectIdValue: String? = bundle.getString("clicked_collect_id")
                if (clickedCollectIdValue == null) {
                    throw IllegalArgumentException("Argument \"clicked_collect_id\" is marked as non-null but was passed a null value.")
                }
                clickedCollectId = clickedCollectIdValue
            } else {
                clickedCollectId = ""
            }
            val collectType: String
            if (bundle.containsKey("collect_type")) {
                val collectTypeValue: String? = bundle.getString("collect_type")
                if (collectTypeValue == null) {
                    throw IllegalArgumentException("Argument \"collect_type\" is marked as non-null but was passed a null value.")
                }
                collectType = collectTypeValue
            } else {
                // Missing collect_type becomes "all"; for example a Bundle holding only
                // extra_group_id=5 yields extraGroupId 5, extraChatSessionId 0, empty room name
                // and clicked id, collectType "all" and broadcastPickMode false.
                collectType = "all"
            }
            val broadcastPickMode: Boolean
            if (bundle.containsKey("broadcast_pick_mode")) {
                broadcastPickMode = bundle.getBoolean("broadcast_pick_mode")
            } else {
                broadcastPickMode = false
            }
            return CollectDetailFragmentArgs(extraGroupId, extraChatSessionId, extraRoomName, clickedCollectId, collectType, broadcastPickMode)
        }

        @JvmStatic
        @Suppress("LocalVariableName")
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): CollectDetailFragmentArgs {
            val extraGroupId: Long
            if (savedStateHandle.contains("extra_group_id") == false) {
                extraGroupId = 0L
            } else {
                // The elvis throw is reached only when the key exists with a null value; an absent
                // key already took the 0L branch.
                extraGroupId = savedStateHandle.get<Long?>("extra_group_id") ?: throw IllegalArgumentException("Argument \"extra_group_id\" of type long does not support null values")
            }
            val extraChatSessionId: Long
            if (savedStateHandle.contains("extra_chat_session_id") == false) {
                extraChatSessionId = 0L
            } else {
                extraChatSessionId = savedStateHandle.get<Long?>("extra_chat_session_id") ?: throw IllegalArgumentException("Argument \"extra_chat_session_id\" of type long does not support null values")
            }
            val extraRoomName: String
            if (savedStateHandle.contains("extra_room_name") == false) {
                extraRoomName = ""
            } else {
                extraRoomName = savedStateHandle.get<String?>("extra_room_name") ?: throw IllegalArgumentException("Argument \"extra_room_name\" is marked as non-null but was passed a null value")
            }
            val clickedCollectId: String
            if (savedStateHandle.contains("clicked_collect_id") == false) {
                clickedCollectId = ""
            } else {
                clickedCollectId = savedStateHandle.get<String?>("clicked_collect_id") ?: throw IllegalArgumentException("Argument \"clicked_collect_id\" is marked as non-null but was passed a null value")
            }
            val collectType: String
            if (savedStateHandle.contains("collect_type") == false) {
                collectType = "all"
            } else {
                collectType = savedStateHandle.get<String?>("collect_type") ?: throw IllegalArgumentException("Argument \"collect_type\" is marked as non-null but was passed a null value")
            }
            val broadcastPickMode: Boolean
            if (savedStateHandle.contains("broadcast_pick_mode") == false) {
                broadcastPickMode = false
            } else {
                broadcastPickMode = savedStateHandle.get<Boolean?>("broadcast_pick_mode") ?: throw IllegalArgumentException("Argument \"broadcast_pick_mode\" of type boolean does not support null values")
            }
            return CollectDetailFragmentArgs(extraGroupId, extraChatSessionId, extraRoomName, clickedCollectId, collectType, broadcastPickMode)
        }
    }
}

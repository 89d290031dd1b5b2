/*
 * Holds the four navigation arguments for the collect list screen and moves them through a Bundle
 * or a SavedStateHandle under fixed snake_case keys. The writers put every field unconditionally,
 * and the readers take the same keys back, using the constructor default when a key is absent. A
 * key present with a null value throws IllegalArgumentException, except for the Long and Boolean
 * keys in fromBundle. broadcast_pick_mode shares its key name with CollectDetailFragmentArgs.
 */
package com.meldatra.ui.my.collect

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

/**
 * Defaults are 0L for both ids, "" for roomName and false for broadcastPickMode; fromBundle and
 * fromSavedStateHandle repeat the same literals and must change along with them.
 */
data class MyCollectFragmentArgs(
    val chatSessionId: Long = 0L,
    val groupId: Long = 0L,
    val roomName: String = "",
    val broadcastPickMode: Boolean = false
) : NavArgs {
    @Suppress("CanBeVal", "LocalVariableName")
    fun toBundle(): Bundle {
        // All four keys are always written, so fromBundle on this result never uses a fallback.
        val result = Bundle()
        result.putLong("chat_session_id", this.chatSessionId)
        result.putLong("group_id", this.groupId)
        result.putString("room_name", this.roomName)
        result.putBoolean("broadcast_pick_mode", this.broadcastPickMode)
        return result
    }

    @Suppress("CanBeVal", "LocalVariableName")
    fun toSavedStateHandle(): SavedStateHandle {
        val result = SavedStateHandle()
        result.set("chat_session_id", this.chatSessionId)
        result.set("group_id", this.groupId)
        result.set("room_name", this.roomName)
        result.set("broadcast_pick_mode", this.broadcastPickMode)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): MyCollectFragmentArgs {
            // Sets the class loader for unparcelling before any value is read.
            bundle.setClassLoader(MyCollectFragmentArgs::class.java.classLoader)
            val chatSessionId: Long
            // Absent key gives 0L; getLong on a present key holding null or a non-Long also
            // returns 0L instead of throwing.
            if (bundle.containsKey("chat_session_id")) {
                chatSessionId = bundle.getLong("chat_session_id")
            } else {
                chatSessionId = 0L
            }
            val groupId: Long
            if (bundle.containsKey("group_id")) {
                groupId = bundle.getLong("group_id")
            } else {
                groupId = 0L
            }
            val roomName: String
            if (bundle.containsKey("room_name")) {
                val roomNameValue: String? = bundle.getString("room_name")
                // A present null room name throws rather than becoming "", since roomName is
                // non-null.
                if (roomNameValue == null) {
                    throw IllegalArgumentException("Argument \"room_name\" is marked as non-null but was passed a null value.")
                }
                roomName = roomNameValue
            } else {
                roomName = ""
            }
            val broadcastPickMode: Boolean
            if (bundle.containsKey("broadcast_pick_mode")) {
                broadcastPickMode = bundle.getBoolean("broadcast_pick_mode")
            } else {
                broadcastPickMode = false
            }
            return MyCollectFragmentArgs(chatSessionId, groupId, roomName, broadcastPickMode)
        }

        @JvmStatic
        @Suppress("LocalVariableName")
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): MyCollectFragmentArgs {
            val chatSessionId: Long
            if (savedStateHandle.contains("chat_session_id") == false) {
                chatSessionId = 0L
            } else {
                chatSessionId = savedStateHandle.get<Long?>("chat_session_id") ?: throw IllegalArgumentException("Argument \"chat_session_id\" of type long does not support null values")
            }
            val groupId: Long
            if (savedStateHandle.contains("group_id") == false) {
                groupId = 0L
            } else {
                groupId = savedStateHandle.get<Long?>("group_id") ?: throw IllegalArgumentException("Argument \"group_id\" of type long does not support null values")
            }
            val roomName: String
            if (savedStateHandle.contains("room_name") == false) {
                roomName = ""
            } else {
                roomName = savedStateHandle.get<String?>("room_name") ?: throw IllegalArgumentException("Argument \"room_name\" is marked as non-null but was passed a null value")
            }
            val broadcastPickMode: Boolean
            if (savedStateHandle.contains("broadcast_pick_mode") == false) {
                broadcastPickMode = false
            } else {
                broadcastPickMode = savedStateHandle.get<Boolean?>("broadcast_pick_mode") ?: throw IllegalArgumentException("Argument \"broadcast_pick_mode\" of type boolean does not support null values")
            }
            // For example a handle holding only group_id=7 gives chatSessionId 0, groupId 7,
            // roomName "" and broadcastPickMode false.
            return MyCollectFragmentArgs(chatSessionId, groupId, roomName, broadcastPickMode)
        }
    }
}

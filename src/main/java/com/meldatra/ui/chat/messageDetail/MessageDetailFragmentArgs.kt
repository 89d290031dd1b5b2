/*
 * Holds the six navigation arguments for the message-detail screen and converts them to and from a
 * Bundle or a SavedStateHandle under fixed string keys. toBundle pairs with fromBundle, and
 * toSavedStateHandle pairs with fromSavedStateHandle. Both readers fall back to the constructor
 * defaults for any missing key. The chat message is stored as Parcelable or Serializable,
 * depending on which of the two ChatMessageEntity implements, checked by reflection at run time.
 */
package com.meldatra.ui.chat.messageDetail

import android.os.Bundle
import android.os.Parcelable
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs
import com.meldatra.core.database.entity.ChatMessageEntity
import java.io.Serializable

/**
 * The defaults are the same values the readers use for absent keys: 0 for the ids and the role, an
 * empty room name, a null message and false for hide-delete.
 */
data class MessageDetailFragmentArgs(
    val extraChatSessionId: Long = 0L,
    val extraGroupId: Long = 0L,
    val extraRoomName: String = "",
    val extraRole: Int = 0,
    val extraChatMessage: ChatMessageEntity? = null,
    val extraHideDelete: Boolean = false,
) : NavArgs {
    /**
     * Writes every field, defaults included, so fromBundle finds each key present; a null message
     * is still written under its key.
     */
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putLong("extra_chat_session_id", this.extraChatSessionId)
        result.putLong("extra_group_id", this.extraGroupId)
        result.putString("extra_room_name", this.extraRoomName)
        result.putInt("extra_role", this.extraRole)
        // Parcelable is checked first, so a class implementing both is stored as Parcelable; if it
        // implements neither, the message key is left out entirely.
        if (Parcelable::class.java.isAssignableFrom(ChatMessageEntity::class.java)) {
            result.putParcelable("extra_chat_message",
                this.extraChatMessage as Parcelable?)
        } else if (Serializable::class.java.isAssignableFrom(ChatMessageEntity::class.java)) {
            result.putSerializable("extra_chat_message", this.extraChatMessage as Serializable?)
        }
        result.putBoolean("extra_hide_delete", this.extraHideDelete)
        return result
    }

    /**
     * Uses the same keys as toBundle, so fromSavedStateHandle reads back exactly these values.
     */
    fun toSavedStateHandle(): SavedStateHandle {
        val result = SavedStateHandle()
        result.set("extra_chat_session_id", this.extraChatSessionId)
        result.set("extra_group_id", this.extraGroupId)
        result.set("extra_room_name", this.extraRoomName)
        result.set("extra_role", this.extraRole)
        if (Parcelable::class.java.isAssignableFrom(ChatMessageEntity::class.java)) {
            result.set("extra_chat_message", this.extraChatMessage as Parcelable?)
        } else if (Serializable::class.java.isAssignableFrom(ChatMessageEntity::class.java)) {
            result.set("extra_chat_message", this.extraChatMessage as Serializable?)
        }
        result.set("extra_hide_delete", this.extraHideDelete)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): MessageDetailFragmentArgs {
            // The class loader is set before any read, so the Parcelable or Serializable message
            // can be unpacked with this module's classes.
            bundle.classLoader = MessageDetailFragmentArgs::class.java.classLoader
            val extraChatSessionId: Long
            if (bundle.containsKey("extra_chat_session_id")) {
                extraChatSessionId = bundle.getLong("extra_chat_session_id")
            } else {
                extraChatSessionId = 0L
            }
            val extraGroupId: Long
            if (bundle.containsKey("extra_group_id")) {
                extraGroupId = bundle.getLong("extra_group_id")
            } else {
                extraGroupId = 0L
            }
            val extraRoomName: String
            if (bundle.containsKey("extra_room_name")) {
                // A key that is present but holds null is rejected rather than turned into the
                // empty default; only an absent key gives the empty string.
                extraRoomName = bundle.getString("extra_room_name") ?: throw IllegalArgumentException("Argument \"extra_room_name\" is marked as non-null but was passed a null value.")
            } else {
                extraRoomName = ""
            }
            val extraRole: Int
            if (bundle.containsKey("extra_role")) {
                extraRole = bundle.getInt("extra_role")
            } else {
                extraRole = 0
            }
            val extraChatMessage: ChatMessageEntity?
            if (bundle.containsKey("extra_chat_message")) {
                // Checked again on read: if the entity type implements neither interface, a
                // present message key throws instead of being cast.
                if (!Parcelable::class.java.isAssignableFrom(ChatMessageEntity::class.java) && !Serializable::class.java.isAssignableFrom(ChatMessageEntity::class.java)) {
                    throw UnsupportedOperationException(ChatMessageEntity::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
                }
                // Read as an untyped value and cast to the entity type; a stored null stays null.
                extraChatMessage = bundle.get("extra_chat_message") as ChatMessageEntity?
            } else {
                extraChatMessage = null
            }
            val extraHideDelete: Boolean
            if (bundle.containsKey("extra_hide_delete")) {
                extraHideDelete = bundle.getBoolean("extra_hide_delete")
            } else {
                extraHideDelete = false
            }
            // Positional arguments follow the constructor order: session id, group id, room name,
            // role, message, hide-delete.
            return MessageDetailFragmentArgs(extraChatSessionId, extraGroupId, extraRoomName, extraRole, extraChatMessage, extraHideDelete)
        }

        @JvmStatic
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): MessageDetailFragmentArgs {
            // Values come out of the handle as nullable boxes, so a key that is present but holds
            // null must be told apart from a missing key, which takes the default.
            val extraChatSessionId: Long?
            if (savedStateHandle.contains("extra_chat_session_id")) {
                extraChatSessionId = savedStateHandle["extra_chat_session_id"]
                // For example, a handle with extra_chat_session_id set to null throws here, while
                // a handle without that key yields 0.
                if (extraChatSessionId == null) {
                    throw IllegalArgumentException("Argument \"extra_chat_session_id\" of type long does not support null values")
                }
            } else {
                extraChatSessionId = 0L
            }
            val extraGroupId: Long?
            if (savedStateHandle.contains("extra_group_id")) {
                extraGroupId = savedStateHandle["extra_group_id"]
                if (extraGroupId == null) {
                    throw IllegalArgumentException("Argument \"extra_group_id\" of type long does not support null values")
                }
            } else {
                extraGroupId = 0L
            }
            val extraRoomName: String?
            if (savedStateHandle.contains("extra_room_name")) {
                extraRoomName = savedStateHandle["extra_room_name"]
                if (extraRoomName == null) {
                    throw IllegalArgumentException("Argument \"extra_room_name\" is marked as non-null but was passed a null value")
                }
            } else {
                extraRoomName = ""
            }
            val extraRole: Int?
            if (savedStateHandle.contains("extra_role")) {
                extraRole = savedStateHandle["extra_role"]
                if (extraRole == null) {
                    throw IllegalArgumentException("Argument \"extra_role\" of type integer does not support null values")
                }
            } else {
                extraRole = 0
            }
            val extraChatMessage: ChatMessageEntity?
            if (savedStateHandle.contains("extra_chat_message")) {
                if (!Parcelable::class.java.isAssignableFrom(ChatMessageEntity::class.java) && !Serializable::class.java.isAssignableFrom(ChatMessageEntity::class.java)) {
                    throw UnsupportedOperationException(ChatMessageEntity::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
                }
                // Unlike the other keys, a present but null message is accepted and stays null,
                // because the field itself is nullable.
                extraChatMessage = savedStateHandle["extra_chat_message"]
            } else {
                extraChatMessage = null
            }
            val extraHideDelete: Boolean?
            if (savedStateHandle.contains("extra_hide_delete")) {
                extraHideDelete = savedStateHandle["extra_hide_delete"]
                if (extraHideDelete == null) {
                    throw IllegalArgumentException("Argument \"extra_hide_delete\" of type boolean does not support null values")
                }
            } else {
                extraHideDelete = false
            }
            // The earlier null checks let the Long?, String?, Int? and Boolean? locals be
            // smart-cast to non-null for the constructor.
            return MessageDetailFragmentArgs(extraChatSessionId, extraGroupId, extraRoomName, extraRole, extraChatMessage, extraHideDelete)
        }
    }
}

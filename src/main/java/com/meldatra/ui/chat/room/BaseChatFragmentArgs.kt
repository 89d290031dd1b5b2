/*
 * Carries the four navigation arguments of a chat screen and converts them to and from a Bundle or
 * a SavedStateHandle under the same snake_case keys. The key strings for writing and reading must
 * match. A missing key falls back to 0 for the ids or an empty string for the conversation, while
 * a present key holding null is rejected with IllegalArgumentException. equals, hashCode and
 * toString are written out over the four fields.
 */
package com.meldatra.ui.chat.room

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

/**
 * BaseChatFragment 导航参数。
 */
data class BaseChatFragmentArgs(
    val sessionId: Long = 0L,
    val groupId: Long = 0L,
    val targetMsgId: Long = 0L,
    val conversationId: String = "",
) : NavArgs {
    /**
     * All four keys are written even when a field holds its default, so fromBundle reads each one
     * back and does not rely on its fallback.
     */
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putLong("session_id", this.sessionId)
        result.putLong("group_id", this.groupId)
        result.putLong("target_msg_id", this.targetMsgId)
        result.putString("conversation_id", this.conversationId)
        return result
    }

    fun toSavedStateHandle(): SavedStateHandle {
        val result = SavedStateHandle()
        result["session_id"] = this.sessionId
        result["group_id"] = this.groupId
        result["target_msg_id"] = this.targetMsgId
        result["conversation_id"] = this.conversationId
        return result
    }

    /**
     * Equality needs the same runtime class and then compares all four fields in order.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || this::class != other::class) return false

        other as BaseChatFragmentArgs

        if (this.sessionId != other.sessionId) return false
        if (this.groupId != other.groupId) return false
        if (this.targetMsgId != other.targetMsgId) return false
        if (this.conversationId != other.conversationId) return false

        return true
    }

    /**
     * A 31-multiplier fold over the fields in declaration order, so args that compare equal also
     * hash equal.
     */
    override fun hashCode(): Int {
        var result = this.sessionId.hashCode()
        result = 31 * result + this.groupId.hashCode()
        result = 31 * result + this.targetMsgId.hashCode()
        result = 31 * result + this.conversationId.hashCode()
        return result
    }

    override fun toString(): String =
        "BaseChatFragmentArgs(sessionId=${this.sessionId}, groupId=${this.groupId}, targetMsgId=${this.targetMsgId}, conversationId=${this.conversationId})"

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): BaseChatFragmentArgs {
            // The class loader is set before any read so the bundle can unparcel its contents with
            // this class's loader.
            bundle.classLoader = BaseChatFragmentArgs::class.java.classLoader
            // An absent key yields 0L. For example, a bundle holding only group_id=5 gives
            // sessionId=0, groupId=5 and targetMsgId=0.
            val sessionId = if (bundle.containsKey("session_id")) bundle.getLong("session_id") else 0L
            val groupId = if (bundle.containsKey("group_id")) bundle.getLong("group_id") else 0L
            val targetMsgId = if (bundle.containsKey("target_msg_id")) bundle.getLong("target_msg_id") else 0L
            val conversationId = if (bundle.containsKey("conversation_id")) {
                // The key can be present with a null string. That case throws instead of falling
                // back to the empty default.
                bundle.getString("conversation_id") ?: throw IllegalArgumentException("Argument \"conversation_id\" is marked as non-null but was passed a null value.")
            } else ""
            return BaseChatFragmentArgs(sessionId, groupId, targetMsgId, conversationId)
        }

        @JvmStatic
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): BaseChatFragmentArgs {
            val sessionId: Long = if (savedStateHandle.contains("session_id")) {
                // The handle can store null under a present key. For a Long argument this throws
                // rather than defaulting to 0L.
                savedStateHandle["session_id"] ?: throw IllegalArgumentException("Argument \"session_id\" of type long does not support null values")
            } else 0L
            val groupId: Long = if (savedStateHandle.contains("group_id")) {
                savedStateHandle["group_id"] ?: throw IllegalArgumentException("Argument \"group_id\" of type long does not support null values")
            } else 0L
            val targetMsgId: Long = if (savedStateHandle.contains("target_msg_id")) {
                savedStateHandle["target_msg_id"] ?: throw IllegalArgumentException("Argument \"target_msg_id\" of type long does not support null values")
            } else 0L
            val conversationId: String = if (savedStateHandle.contains("conversation_id")) {
                savedStateHandle["conversation_id"] ?: throw IllegalArgumentException("Argument \"conversation_id\" is marked as non-null but was passed a null value")
            } else ""
            return BaseChatFragmentArgs(sessionId, groupId, targetMsgId, conversationId)
        }
    }
}

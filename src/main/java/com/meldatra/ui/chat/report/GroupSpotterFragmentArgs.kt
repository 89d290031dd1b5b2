/*
 * Carries the five arguments of the report screen under fixed string keys, writing them into a
 * Bundle or a SavedStateHandle and reading them back into this data class. Both readers use the
 * same defaults as the constructor: a missing key gives 1 for the report type and an empty string
 * for each id. A key that is present but holds a null string is rejected with
 * IllegalArgumentException. The keys must stay the same in both writers and both readers, and they
 * match the first five keys that the detail action in GroupSpotterFragmentDirections writes.
 */
package com.meldatra.ui.chat.report

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

/**
 * These defaults are repeated in the else branches of fromBundle and fromSavedStateHandle, so a
 * change here must also be made there or a missing key would read back differently from a
 * default-constructed object.
 */
data class GroupSpotterFragmentArgs(
  val reportType: Int = 1,
  val reportedUserId: String = "",
  val groupId: String = "",
  val conversationId: String = "",
  val clientMsgId: String = ""
) : NavArgs {
  /**
   * Writes every field, defaults included, so fromBundle on the result rebuilds an equal object.
   */
  fun toBundle(): Bundle {
    val result = Bundle()
    result.putInt("report_type", this.reportType)
    result.putString("reported_user_id", this.reportedUserId)
    result.putString("group_id", this.groupId)
    result.putString("conversation_id", this.conversationId)
    result.putString("client_msg_id", this.clientMsgId)
    return result
  }

  /**
   * Uses the same keys as toBundle, so fromSavedStateHandle on the result rebuilds an equal
   * object.
   */
  fun toSavedStateHandle(): SavedStateHandle {
    val result = SavedStateHandle()
    result.set("report_type", this.reportType)
    result.set("reported_user_id", this.reportedUserId)
    result.set("group_id", this.groupId)
    result.set("conversation_id", this.conversationId)
    result.set("client_msg_id", this.clientMsgId)
    return result
  }

  public companion object {
    @JvmStatic
    public fun fromBundle(bundle: Bundle): GroupSpotterFragmentArgs {
      // Sets the class loader the bundle uses to unparcel its contents before any value is read.
      bundle.setClassLoader(GroupSpotterFragmentArgs::class.java.getClassLoader())
      val __reportType: Int
      if (bundle.containsKey("report_type")) {
        __reportType = bundle.getInt("report_type")
      } else {
        // An absent key falls back to 1, the constructor default.
        __reportType = 1
      }
      val __reportedUserId: String
      if (bundle.containsKey("reported_user_id")) {
        // A present key with a null value throws instead of becoming empty:
        // putString("reported_user_id", null) fails here, while leaving the key out gives "".
        __reportedUserId = bundle.getString("reported_user_id") ?:
            throw IllegalArgumentException("Argument \"reported_user_id\" is marked as non-null but was passed a null value.")
      } else {
        // The same present, absent and null rules apply to the remaining string keys below.
        __reportedUserId = ""
      }
      val __groupId: String
      if (bundle.containsKey("group_id")) {
        __groupId = bundle.getString("group_id") ?:
            throw IllegalArgumentException("Argument \"group_id\" is marked as non-null but was passed a null value.")
      } else {
        __groupId = ""
      }
      val __conversationId: String
      if (bundle.containsKey("conversation_id")) {
        __conversationId = bundle.getString("conversation_id") ?:
            throw IllegalArgumentException("Argument \"conversation_id\" is marked as non-null but was passed a null value.")
      } else {
        __conversationId = ""
      }
      val __clientMsgId: String
      if (bundle.containsKey("client_msg_id")) {
        __clientMsgId = bundle.getString("client_msg_id") ?:
            throw IllegalArgumentException("Argument \"client_msg_id\" is marked as non-null but was passed a null value.")
      } else {
        __clientMsgId = ""
      }
      return GroupSpotterFragmentArgs(__reportType, __reportedUserId, __groupId, __conversationId,
          __clientMsgId)
    }

    @JvmStatic
    public fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): GroupSpotterFragmentArgs {
      val __reportType : Int?
      if (savedStateHandle.contains("report_type")) {
        // A null stored under the key is rejected because the field is a non-null Int, even though
        // contains reported the key.
        __reportType = savedStateHandle.get("report_type")
        if (__reportType == null) {
          throw IllegalArgumentException("Argument \"report_type\" of type integer does not support null values")
        }
      } else {
        __reportType = 1
      }
      val __reportedUserId : String?
      if (savedStateHandle.contains("reported_user_id")) {
        __reportedUserId = savedStateHandle.get("reported_user_id")
        if (__reportedUserId == null) {
          // Unlike fromBundle, a null string is caught by an explicit check after get rather than
          // by an elvis throw, but the outcome is the same.
          throw IllegalArgumentException("Argument \"reported_user_id\" is marked as non-null but was passed a null value")
        }
      } else {
        __reportedUserId = ""
      }
      val __groupId : String?
      if (savedStateHandle.contains("group_id")) {
        __groupId = savedStateHandle.get("group_id")
        if (__groupId == null) {
          throw IllegalArgumentException("Argument \"group_id\" is marked as non-null but was passed a null value")
        }
      } else {
        __groupId = ""
      }
      val __conversationId : String?
      if (savedStateHandle.contains("conversation_id")) {
        __conversationId = savedStateHandle.get("conversation_id")
        if (__conversationId == null) {
          throw IllegalArgumentException("Argument \"conversation_id\" is marked as non-null but was passed a null value")
        }
      } else {
        __conversationId = ""
      }
      val __clientMsgId : String?
      if (savedStateHandle.contains("client_msg_id")) {
        __clientMsgId = savedStateHandle.get("client_msg_id")
        if (__clientMsgId == null) {
          throw IllegalArgumentException("Argument \"client_msg_id\" is marked as non-null but was passed a null value")
        }
      } else {
        __clientMsgId = ""
      }
      // The null checks above smart-cast the nullable locals to non-null types, which lets them
      // pass to the constructor.
      return GroupSpotterFragmentArgs(__reportType, __reportedUserId, __groupId, __conversationId,
          __clientMsgId)
    }
  }
}

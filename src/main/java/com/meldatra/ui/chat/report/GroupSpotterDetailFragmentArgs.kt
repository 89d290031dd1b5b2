/*
 * Holds the arguments passed to the report-detail screen and converts them to and from a Bundle or
 * a SavedStateHandle under fixed string keys. report_type, reason_id and reason_text are required.
 * The four id strings are optional and fall back to an empty string when their key is absent. Both
 * read paths throw IllegalArgumentException when a required key is missing or a string key is
 * present with a null value. The keys written by toBundle and toSavedStateHandle must stay
 * identical to the keys read back, or a round trip fails.
 */
package com.meldatra.ui.chat.report

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

/**
 * Constructor order is reportType, reasonId, reasonText, then the four optional strings, so
 * positional callers must pass values in this order and not in key order.
 */
data class GroupSpotterDetailFragmentArgs(
    val reportType: Int,
    val reasonId: Int,
    val reasonText: String,
    val reportedUserId: String = "",
    val groupId: String = "",
    val conversationId: String = "",
    val clientMsgId: String = "",
) : NavArgs {
    /**
     * Writes all seven keys, including optional strings that are empty, so fromBundle on the
     * result finds every key and returns an equal object; for example, a groupId of "" is written
     * and read back as "".
     */
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putInt("report_type", this.reportType)
        result.putString("reported_user_id", this.reportedUserId)
        result.putString("group_id", this.groupId)
        result.putString("conversation_id", this.conversationId)
        result.putString("client_msg_id", this.clientMsgId)
        result.putInt("reason_id", this.reasonId)
        result.putString("reason_text", this.reasonText)
        return result
    }

    /**
     * Uses the same keys and values as toBundle, so fromSavedStateHandle can rebuild the same
     * object from the result.
     */
    fun toSavedStateHandle(): SavedStateHandle {
        val result = SavedStateHandle()
        result.set("report_type", this.reportType)
        result.set("reported_user_id", this.reportedUserId)
        result.set("group_id", this.groupId)
        result.set("conversation_id", this.conversationId)
        result.set("client_msg_id", this.clientMsgId)
        result.set("reason_id", this.reasonId)
        result.set("reason_text", this.reasonText)
        return result
    }

    companion object {
        /**
         * Required keys are checked in the order report_type, reason_id, reason_text, so when
         * several are missing the error names report_type first.
         */
        @JvmStatic
        fun fromBundle(bundle: Bundle): GroupSpotterDetailFragmentArgs {
            val reportType: Int
            val conversationId: String
            var reportedUserId: String
            val groupId: String
            var clientMsgId: String
            var reasonId: Int
            var reasonText: String
            // The class loader is set before the first lookup, so any later read that has to
            // unparcel the bundle uses it.
            bundle.setClassLoader(GroupSpotterDetailFragmentArgs::class.java.classLoader)
            // The containsKey check is needed because getInt returns 0 for an absent key, so
            // without it a missing report type would read as 0.
            if (!bundle.containsKey("report_type")) {
                throw IllegalArgumentException("Required argument \"report_type\" is missing and does not have an android:defaultValue")
            }
            reportType = bundle.getInt("report_type")
            // A key that is absent becomes "", but a key that is present with a null value throws
            // and is not defaulted.
            if (bundle.containsKey("reported_user_id")) {
                reportedUserId = bundle.getString("reported_user_id") ?: throw IllegalArgumentException("Argument \"reported_user_id\" is marked as non-null but was passed a null value.")
            } else {
                reportedUserId = ""
            }
            if (bundle.containsKey("group_id")) {
                groupId = bundle.getString("group_id") ?: throw IllegalArgumentException("Argument \"group_id\" is marked as non-null but was passed a null value.")
            } else {
                groupId = ""
            }
            if (bundle.containsKey("conversation_id")) {
                conversationId = bundle.getString("conversation_id") ?: throw IllegalArgumentException("Argument \"conversation_id\" is marked as non-null but was passed a null value.")
            } else {
                conversationId = ""
            }
            if (bundle.containsKey("client_msg_id")) {
                clientMsgId = bundle.getString("client_msg_id") ?: throw IllegalArgumentException("Argument \"client_msg_id\" is marked as non-null but was passed a null value.")
            } else {
                clientMsgId = ""
            }
            // reason_id uses the same guard as report_type, so an absent key is not read as 0.
            if (!bundle.containsKey("reason_id")) {
                throw IllegalArgumentException("Required argument \"reason_id\" is missing and does not have an android:defaultValue")
            }
            reasonId = bundle.getInt("reason_id")
            if (!bundle.containsKey("reason_text")) {
                throw IllegalArgumentException("Required argument \"reason_text\" is missing and does not have an android:defaultValue")
            }
            // Only null is rejected here; an empty reason text is accepted.
            reasonText = bundle.getString("reason_text") ?: throw IllegalArgumentException("Argument \"reason_text\" is marked as non-null but was passed a null value.")
            // Arguments are passed by position in constructor order, so reasonId and reasonText
            // come before the four optional strings.
            return GroupSpotterDetailFragmentArgs(reportType, reasonId, reasonText, reportedUserId, groupId, conversationId, clientMsgId)
        }

        /**
         * Applies the same rules as fromBundle, but the integers are read as nullable Int, so a
         * stored null throws instead of becoming 0.
         */
        @JvmStatic
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): GroupSpotterDetailFragmentArgs {
            val reportType: Int
            val conversationId: String
            var reportedUserId: String
            val groupId: String
            var clientMsgId: String
            var reasonId: Int
            var reasonText: String
            // The whole read sits inside this check, so a missing report_type reaches the throw in
            // the else branch before any other key is read.
            if (savedStateHandle.contains("report_type")) {
                reportType = savedStateHandle.get<Int>("report_type") ?: throw IllegalArgumentException("Argument \"report_type\" of type integer does not support null values")
                if (savedStateHandle.contains("reported_user_id")) {
                    reportedUserId = savedStateHandle.get<String>("reported_user_id") ?: throw IllegalArgumentException("Argument \"reported_user_id\" is marked as non-null but was passed a null value")
                } else {
                    reportedUserId = ""
                }
                if (savedStateHandle.contains("group_id")) {
                    groupId = savedStateHandle.get<String>("group_id") ?: throw IllegalArgumentException("Argument \"group_id\" is marked as non-null but was passed a null value")
                } else {
                    groupId = ""
                }
                if (savedStateHandle.contains("conversation_id")) {
                    conversationId = savedStateHandle.get<String>("conversation_id") ?: throw IllegalArgumentException("Argument \"conversation_id\" is marked as non-null but was passed a null value")
                } else {
                    conversationId = ""
                }
                if (savedStateHandle.contains("client_msg_id")) {
                    clientMsgId = savedStateHandle.get<String>("client_msg_id") ?: throw IllegalArgumentException("Argument \"client_msg_id\" is marked as non-null but was passed a null value")
                } else {
                    clientMsgId = ""
                }
                if (!savedStateHandle.contains("reason_id")) {
                    throw IllegalArgumentException("Required argument \"reason_id\" is missing and does not have an android:defaultValue")
                }
                // Unlike Bundle.getInt, this get returns null for a null value, so the elvis throw
                // is the only guard against a stored null.
                reasonId = savedStateHandle.get<Int>("reason_id") ?: throw IllegalArgumentException("Argument \"reason_id\" of type integer does not support null values")
                if (!savedStateHandle.contains("reason_text")) {
                    throw IllegalArgumentException("Required argument \"reason_text\" is missing and does not have an android:defaultValue")
                }
                reasonText = savedStateHandle.get<String>("reason_text") ?: throw IllegalArgumentException("Argument \"reason_text\" is marked as non-null but was passed a null value")
                return GroupSpotterDetailFragmentArgs(reportType, reasonId, reasonText, reportedUserId, groupId, conversationId, clientMsgId)
            } else {
                throw IllegalArgumentException("Required argument \"report_type\" is missing and does not have an android:defaultValue")
            }
        }
    }
}

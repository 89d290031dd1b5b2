/*
 * Moves the member-selection screen's arguments between a typed data class and either a Bundle or
 * a SavedStateHandle. toBundle and toSavedStateHandle write the six fields under fixed string
 * keys, and fromBundle and fromSavedStateHandle read those same keys back, so a key renamed in a
 * writer must be renamed in its matching reader. action and preSelectedUserIds are required keys,
 * and a missing one throws IllegalArgumentException. The other four keys fall back to the
 * constructor defaults when absent: "friends", 0L, 0L and 0.
 */
package com.meldatra.ui.memberSelection

import android.os.Bundle
import android.os.Parcelable
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs
import java.io.Serializable

/**
 * preSelectedUserIds has no default but is nullable, so a caller must always pass it, and null is
 * allowed. A null value survives both round trips as null, because the key is still written and
 * present.
 */
data class MemberSelectionFragmentArgs(
    val action: MemberSelectionAction,
    val preSelectedUserIds: LongArray?,
    val dataSource: String = "friends",
    val groupId: Long = 0L,
    val tagId: Long = 0L,
    val tagMemberSize: Int = 0
) : NavArgs {
    @Suppress("CAST_NEVER_SUCCEEDS")
    fun toBundle(): Bundle {
        val result = Bundle()
        // MemberSelectionAction is a Kotlin enum, so it is Serializable through java.lang.Enum and
        // not Parcelable. The first test is therefore false and the action is stored with
        // putSerializable; the exception branch is only reached for a type that is neither.
        if (Parcelable::class.java.isAssignableFrom(MemberSelectionAction::class.java)) {
            result.putParcelable("action", this.action as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(MemberSelectionAction::class.java)) {
            result.putSerializable("action", this.action as Serializable)
        } else {
            throw UnsupportedOperationException(MemberSelectionAction::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
        }
        result.putString("dataSource", this.dataSource)
        result.putLong("groupId", this.groupId)
        result.putLong("tagId", this.tagId)
        // A null array is still stored as an entry under this key, so containsKey is true and
        // fromBundle accepts it instead of throwing.
        result.putLongArray("preSelectedUserIds", this.preSelectedUserIds)
        result.putInt("tagMemberSize", this.tagMemberSize)
        return result
    }

    @Suppress("CAST_NEVER_SUCCEEDS")
    fun toSavedStateHandle(): SavedStateHandle {
        val result = SavedStateHandle()
        if (Parcelable::class.java.isAssignableFrom(MemberSelectionAction::class.java)) {
            // The same type test as in toBundle decides the branch, and here the enum value is
            // stored directly under "action".
            result.set("action", this.action as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(MemberSelectionAction::class.java)) {
            result.set("action", this.action as Serializable)
        } else {
            throw UnsupportedOperationException(MemberSelectionAction::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
        }
        result.set("dataSource", this.dataSource)
        result.set("groupId", this.groupId)
        result.set("tagId", this.tagId)
        result.set("preSelectedUserIds", this.preSelectedUserIds)
        result.set("tagMemberSize", this.tagMemberSize)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): MemberSelectionFragmentArgs {
            // The class loader is set before any read so that values in the bundle, such as the
            // serialized action, are resolved with this app's classes.
            bundle.classLoader = MemberSelectionFragmentArgs::class.java.classLoader
            val __action : MemberSelectionAction?
            if (bundle.containsKey("action")) {
                if (Parcelable::class.java.isAssignableFrom(MemberSelectionAction::class.java) || Serializable::class.java.isAssignableFrom(MemberSelectionAction::class.java)) {
                    // A present key holding null throws here instead of giving a null action, so
                    // the constructor only ever receives a non-null action.
                    __action = bundle.get("action") as MemberSelectionAction?
                    if (__action == null) {
                        throw IllegalArgumentException("Argument \"action\" is marked as non-null but was passed a null value.")
                    }
                } else {
                    throw UnsupportedOperationException(MemberSelectionAction::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"action\" is missing and does not have an android:defaultValue")
            }
            val dataSource : String
            if (bundle.containsKey("dataSource")) {
                // Only a missing key takes the default; a present but null dataSource is rejected.
                // For example, a bundle without "dataSource" yields dataSource = "friends".
                dataSource = bundle.getString("dataSource") ?: throw IllegalArgumentException("Argument \"dataSource\" is marked as non-null but was passed a null value.")
            } else {
                dataSource = "friends"
            }
            val groupId : Long
            if (bundle.containsKey("groupId")) {
                groupId = bundle.getLong("groupId")
            } else {
                groupId = 0L
            }
            val tagId : Long
            if (bundle.containsKey("tagId")) {
                tagId = bundle.getLong("tagId")
            } else {
                tagId = 0L
            }
            val __preSelectedUserIds : LongArray?
            if (bundle.containsKey("preSelectedUserIds")) {
                // Unlike action, a null array is accepted here; only a missing key throws.
                __preSelectedUserIds = bundle.getLongArray("preSelectedUserIds")
            } else {
                throw IllegalArgumentException("Required argument \"preSelectedUserIds\" is missing and does not have an android:defaultValue")
            }
            val tagMemberSize : Int
            if (bundle.containsKey("tagMemberSize")) {
                tagMemberSize = bundle.getInt("tagMemberSize")
            } else {
                tagMemberSize = 0
            }
            // Arguments are passed by position, so their order must match the constructor: action,
            // ids, dataSource, groupId, tagId, tagMemberSize.
            return MemberSelectionFragmentArgs(__action, __preSelectedUserIds, dataSource, groupId, tagId, tagMemberSize)
        }

        @JvmStatic
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): MemberSelectionFragmentArgs {
            val __action : MemberSelectionAction?
            if (savedStateHandle.contains("action")) {
                if (Parcelable::class.java.isAssignableFrom(MemberSelectionAction::class.java) || Serializable::class.java.isAssignableFrom(MemberSelectionAction::class.java)) {
                    __action = savedStateHandle.get<MemberSelectionAction?>("action")
                    if (__action == null) {
                        throw IllegalArgumentException("Argument \"action\" is marked as non-null but was passed a null value")
                    }
                } else {
                    throw UnsupportedOperationException(MemberSelectionAction::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"action\" is missing and does not have an android:defaultValue")
            }
            // The locals are nullable because SavedStateHandle reads return nullable values. Each
            // present key that holds null throws, so every value reaching the constructor is
            // non-null by smart cast.
            val dataSource : String?
            if (savedStateHandle.contains("dataSource")) {
                dataSource = savedStateHandle["dataSource"]
                if (dataSource == null) {
                    throw IllegalArgumentException("Argument \"dataSource\" is marked as non-null but was passed a null value")
                }
            } else {
                dataSource = "friends"
            }
            val groupId : Long?
            if (savedStateHandle.contains("groupId")) {
                // A stored null for a primitive-typed argument is rejected, while a missing key
                // gives 0L, matching fromBundle's default.
                groupId = savedStateHandle["groupId"]
                if (groupId == null) {
                    throw IllegalArgumentException("Argument \"groupId\" of type long does not support null values")
                }
            } else {
                groupId = 0L
            }
            val tagId : Long?
            if (savedStateHandle.contains("tagId")) {
                tagId = savedStateHandle["tagId"]
                if (tagId == null) {
                    throw IllegalArgumentException("Argument \"tagId\" of type long does not support null values")
                }
            } else {
                tagId = 0L
            }
            val __preSelectedUserIds : LongArray?
            if (savedStateHandle.contains("preSelectedUserIds")) {
                // As in fromBundle, a stored null array passes through unchecked; only absence of
                // the key is an error.
                __preSelectedUserIds = savedStateHandle["preSelectedUserIds"]
            } else {
                throw IllegalArgumentException("Required argument \"preSelectedUserIds\" is missing and does not have an android:defaultValue")
            }
            val tagMemberSize : Int?
            if (savedStateHandle.contains("tagMemberSize")) {
                tagMemberSize = savedStateHandle["tagMemberSize"]
                if (tagMemberSize == null) {
                    throw IllegalArgumentException("Argument \"tagMemberSize\" of type integer does not support null values")
                }
            } else {
                tagMemberSize = 0
            }
            return MemberSelectionFragmentArgs(__action, __preSelectedUserIds, dataSource, groupId, tagId, tagMemberSize)
        }
    }
}

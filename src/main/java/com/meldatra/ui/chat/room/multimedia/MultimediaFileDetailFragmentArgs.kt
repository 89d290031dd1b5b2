/*
 * Carries the arguments for opening the multimedia file detail screen and converts them to and
 * from a Bundle or a SavedStateHandle under fixed string keys. The four conversions must agree on
 * key names and defaults. The writers store every property. The readers fall back to 0 for
 * sessionId, groupId and role, and to true for isNewestFirst, when a key is absent. ownerId,
 * category and clickedMessageId have no fallback, so a missing key throws
 * IllegalArgumentException. category is stored through whichever of Parcelable or Serializable its
 * class implements.
 */
package com.meldatra.ui.chat.room.multimedia

import android.os.Bundle
import android.os.Parcelable
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs
import com.meldatra.core.entity.kotlin.MultimediaFileCategory
import java.io.Serializable

/**
 *
 * @param ownerId 发起人:群=群ID  单聊=对方ID
 * @param category 消息分类
 * @param clickedMessageId 点击的附件消息ID
 * @param sessionId 会话ID
 * @param groupId 群ID
 * @param role 聊天角色：群聊和单聊
 * @param isNewestFirst 列表排序（默认：是）
 */
data class MultimediaFileDetailFragmentArgs(
    val ownerId: Long,
    val category: MultimediaFileCategory?,
    val clickedMessageId: String,
    val sessionId: Long = 0,
    val groupId: Long = 0,
    val role: Int = 0,
    val isNewestFirst: Boolean = true
) : NavArgs {
    /**
     * Builds a new Bundle holding all seven properties, defaults included, so fromBundle never
     * needs its fallbacks for a Bundle built here.
     */
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putLong("sessionId", this.sessionId)
        result.putLong("groupId", this.groupId)
        result.putLong("ownerId", this.ownerId)
        // The check looks at the class, not the value, so a null category still takes the branch
        // its class qualifies for and is stored as a null entry under "category".
        if (Parcelable::class.java.isAssignableFrom(MultimediaFileCategory::class.java)) {
            result.putParcelable("category", this.category as Parcelable?)
        } else if (Serializable::class.java.isAssignableFrom(MultimediaFileCategory::class.java)) {
            // An enum class would land here, since every Java and Kotlin enum implements
            // Serializable.
            result.putSerializable("category", this.category as Serializable?)
        } else {
            // Reached only when the category class implements neither interface, and no Bundle is
            // returned.
            throw UnsupportedOperationException(
                MultimediaFileCategory::class.java.name +
                        " must implement Parcelable or Serializable " +
                        "or must be an Enum."
            )
        }
        result.putString("clickedMessageId", this.clickedMessageId)
        result.putInt("role", this.role)
        result.putBoolean("isNewestFirst", this.isNewestFirst)
        return result
    }

    /**
     * Writes the same keys and values as toBundle into a new SavedStateHandle, which
     * fromSavedStateHandle reads back as boxed Long, Int and Boolean values.
     */
    fun toSavedStateHandle(): SavedStateHandle {
        val result = SavedStateHandle()
        result["sessionId"] = this.sessionId
        result["groupId"] = this.groupId
        result["ownerId"] = this.ownerId
        // Uses the same class check as toBundle. The cast changes only the static type, and the
        // stored object is the category itself.
        if (Parcelable::class.java.isAssignableFrom(MultimediaFileCategory::class.java)) {
            result["category"] = this.category as Parcelable?
        } else if (Serializable::class.java.isAssignableFrom(MultimediaFileCategory::class.java)) {
            result["category"] = this.category as Serializable?
        } else {
            throw UnsupportedOperationException(
                MultimediaFileCategory::class.java.name +
                        " must implement Parcelable or Serializable " +
                        "or must be an Enum."
            )
        }
        result["clickedMessageId"] = this.clickedMessageId
        result["role"] = this.role
        result["isNewestFirst"] = this.isNewestFirst
        return result
    }

    companion object {
        /**
         * Rebuilds the arguments from a Bundle such as Fragment.arguments. Required keys are
         * checked in the order ownerId, category, clickedMessageId, so the first missing one is
         * the one reported.
         */
        @JvmStatic
        fun fromBundle(bundle: Bundle): MultimediaFileDetailFragmentArgs {
            // Sets the class loader on the passed Bundle itself so a Parcelable category can be
            // unmarshalled with this class's loader.
            bundle.classLoader = MultimediaFileDetailFragmentArgs::class.java.classLoader
            val __sessionId: Long
            if (bundle.containsKey("sessionId")) {
                __sessionId = bundle.getLong("sessionId")
            } else {
                // An absent sessionId becomes 0, the same as the constructor default, so absent
                // and stored 0 give equal results.
                __sessionId = 0
            }
            val __groupId: Long
            if (bundle.containsKey("groupId")) {
                __groupId = bundle.getLong("groupId")
            } else {
                __groupId = 0
            }
            val __ownerId: Long
            // getLong alone would also return 0 for a missing key, so the presence check is what
            // makes ownerId required. A stored 0 is still accepted.
            if (bundle.containsKey("ownerId")) {
                __ownerId = bundle.getLong("ownerId")
            } else {
                throw IllegalArgumentException("Required argument \"ownerId\" is missing and does not have an android:defaultValue")
            }
            val __category: MultimediaFileCategory?
            if (bundle.containsKey("category")) {
                if (Parcelable::class.java.isAssignableFrom(
                        MultimediaFileCategory::class.java
                    ) || Serializable::class.java.isAssignableFrom(MultimediaFileCategory::class.java)
                ) {
                    // The untyped get covers both the Parcelable and the Serializable case in one
                    // call. A key stored with a null value yields a null category, while a missing
                    // key throws below.
                    __category = bundle.get("category") as MultimediaFileCategory?
                } else {
                    throw UnsupportedOperationException(
                        MultimediaFileCategory::class.java.name +
                                " must implement Parcelable or Serializable or must be an Enum."
                    )
                }
            } else {
                // category is nullable yet required: the key must exist even when its value is
                // null, which is how toBundle writes a null category.
                throw IllegalArgumentException("Required argument \"category\" is missing and does not have an android:defaultValue")
            }
            val __clickedMessageId: String?
            if (bundle.containsKey("clickedMessageId")) {
                // getString returns null both for a present null value and a missing key, so
                // presence is checked before the call and null is checked after it.
                __clickedMessageId = bundle.getString("clickedMessageId")
            } else {
                throw IllegalArgumentException("Required argument \"clickedMessageId\" is missing and does not have an android:defaultValue")
            }
            if (__clickedMessageId == null) {
                throw IllegalArgumentException("Argument \"clickedMessageId\" is marked as non-null but was passed a null value.")
            }
            val __role: Int
            if (bundle.containsKey("role")) {
                __role = bundle.getInt("role")
            } else {
                __role = 0
            }
            val __isNewestFirst: Boolean
            if (bundle.containsKey("isNewestFirst")) {
                __isNewestFirst = bundle.getBoolean("isNewestFirst")
            } else {
                // An absent isNewestFirst becomes true, so the list is ordered newest first unless
                // false was stored.
                __isNewestFirst = true
            }
            return MultimediaFileDetailFragmentArgs(
                ownerId = __ownerId,
                category = __category,
                clickedMessageId = __clickedMessageId,
                sessionId = __sessionId,
                groupId = __groupId,
                role = __role,
                isNewestFirst = __isNewestFirst
            )
        }

        /**
         * Works like fromBundle for a SavedStateHandle, with the same required keys and defaults.
         * A typed get returns null for a key stored as null, so the primitive arguments reject
         * null explicitly instead of becoming 0 or false. For example, sessionId stored as null
         * throws, while a missing sessionId becomes 0.
         */
        @JvmStatic
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): MultimediaFileDetailFragmentArgs {
            val __sessionId: Long
            if (savedStateHandle.contains("sessionId")) {
                __sessionId = savedStateHandle.get<Long>("sessionId")
                    ?: throw IllegalArgumentException("Argument \"sessionId\" of type long does not support null values")
            } else {
                __sessionId = 0
            }
            val __groupId: Long
            if (savedStateHandle.contains("groupId")) {
                __groupId = savedStateHandle.get<Long>("groupId")
                    ?: throw IllegalArgumentException("Argument \"groupId\" of type long does not support null values")
            } else {
                __groupId = 0
            }
            val __ownerId: Long
            if (savedStateHandle.contains("ownerId")) {
                // ownerId needs both the key and a non-null Long, and there is no fallback.
                __ownerId = savedStateHandle.get<Long>("ownerId")
                    ?: throw IllegalArgumentException("Argument \"ownerId\" of type long does not support null values")
            } else {
                throw IllegalArgumentException("Required argument \"ownerId\" is missing and does not have an android:defaultValue")
            }
            val __category: MultimediaFileCategory?
            if (savedStateHandle.contains("category")) {
                if (Parcelable::class.java.isAssignableFrom(
                        MultimediaFileCategory::class.java
                    ) || Serializable::class.java.isAssignableFrom(MultimediaFileCategory::class.java)
                ) {
                    // As in fromBundle, a present key holding null gives a null category rather
                    // than an error.
                    __category =
                        savedStateHandle.get<MultimediaFileCategory?>("category")
                } else {
                    throw UnsupportedOperationException(
                        MultimediaFileCategory::class.java.name +
                                " must implement Parcelable or Serializable or must be an Enum."
                    )
                }
            } else {
                throw IllegalArgumentException("Required argument \"category\" is missing and does not have an android:defaultValue")
            }
            val __clickedMessageId: String?
            if (savedStateHandle.contains("clickedMessageId")) {
                // The indexing operator infers String? from the declaration, so a stored null
                // reaches the check below.
                __clickedMessageId = savedStateHandle["clickedMessageId"]
                if (__clickedMessageId == null) {
                    throw IllegalArgumentException("Argument \"clickedMessageId\" is marked as non-null but was passed a null value")
                }
            } else {
                throw IllegalArgumentException("Required argument \"clickedMessageId\" is missing and does not have an android:defaultValue")
            }
            val __role: Int
            if (savedStateHandle.contains("role")) {
                // role is read back as a boxed Int, matching the Int that toSavedStateHandle
                // stores.
                __role = savedStateHandle.get<Int>("role")
                    ?: throw IllegalArgumentException("Argument \"role\" of type integer does not support null values")
            } else {
                __role = 0
            }
            val __isNewestFirst: Boolean
            if (savedStateHandle.contains("isNewestFirst")) {
                __isNewestFirst = savedStateHandle.get<Boolean>("isNewestFirst")
                    ?: throw IllegalArgumentException("Argument \"isNewestFirst\" of type boolean does not support null values")
            } else {
                __isNewestFirst = true
            }
            // Named arguments keep the call correct even though the values were read in a
            // different order from the constructor's parameters.
            return MultimediaFileDetailFragmentArgs(
                ownerId = __ownerId,
                category = __category,
                clickedMessageId = __clickedMessageId,
                sessionId = __sessionId,
                groupId = __groupId,
                role = __role,
                isNewestFirst = __isNewestFirst
            )
        }
    }
}

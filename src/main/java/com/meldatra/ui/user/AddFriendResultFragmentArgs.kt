/*
 * Carries ten navigation arguments for the add-friend result screen and converts them to and from
 * a Bundle or a SavedStateHandle under the same key names. Every field has a default (empty
 * string, zero or false), and both readers fall back to it when a key is absent, so an empty
 * container yields an all-default object. A key that is present but holds null is rejected with
 * IllegalArgumentException rather than defaulted. The writers store all ten keys, so a round trip
 * through either form returns an equal object.
 */
package com.meldatra.ui.user

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

/**
 * These defaults must match the fallbacks in fromBundle and fromSavedStateHandle, which repeat
 * them literally instead of reading them from here.
 */
data class AddFriendResultFragmentArgs(
  public val friendRequestFlowId: String = "",
  public val userId: Long = 0L,
  public val groupId: Long = 0L,
  public val source: String = "",
  public val chatId: String = "",
  public val isCanAddFriend: Boolean = false,
  public val myRole: Int = 0,
  public val targetRole: Int = 0,
  public val nickname: String = "",
  public val faceURL: String = "",
): NavArgs {
  @Suppress("CAST_NEVER_SUCCEEDS")
  public fun toBundle(): Bundle {
    // Each value goes in with its typed putter, so fromBundle must read every key back with the
    // matching typed getter.
    val result = Bundle()
    result.putString("friendRequestFlowId", this.friendRequestFlowId)
    result.putLong("userId", this.userId)
    result.putLong("groupId", this.groupId)
    result.putString("source", this.source)
    result.putString("chatId", this.chatId)
    result.putBoolean("isCanAddFriend", this.isCanAddFriend)
    result.putInt("myRole", this.myRole)
    result.putInt("targetRole", this.targetRole)
    result.putString("nickname", this.nickname)
    result.putString("faceURL", this.faceURL)
    return result
  }

  @Suppress("CAST_NEVER_SUCCEEDS")
  public fun toSavedStateHandle(): SavedStateHandle {
    // Values are stored boxed and read back with typed gets, so the stored types must stay Long,
    // Int, Boolean and String as written here.
    val result = SavedStateHandle()
    result.set("friendRequestFlowId", this.friendRequestFlowId)
    result.set("userId", this.userId)
    result.set("groupId", this.groupId)
    result.set("source", this.source)
    result.set("chatId", this.chatId)
    result.set("isCanAddFriend", this.isCanAddFriend)
    result.set("myRole", this.myRole)
    result.set("targetRole", this.targetRole)
    result.set("nickname", this.nickname)
    result.set("faceURL", this.faceURL)
    return result
  }

  public companion object {
    /**
     * JvmStatic makes this callable as a static method from Java.
     */
    @JvmStatic
    public fun fromBundle(bundle: Bundle): AddFriendResultFragmentArgs {
      // Sets the loader the Bundle uses when unparcelling its contents, before the first read
      // happens.
      bundle.setClassLoader(AddFriendResultFragmentArgs::class.java.classLoader)
      val __friendRequestFlowId : String
      if (bundle.containsKey("friendRequestFlowId")) {
        // A key that is present but mapped to null throws instead of falling back to the
        // empty-string default.
        __friendRequestFlowId = bundle.getString("friendRequestFlowId") ?:
            throw IllegalArgumentException("Argument \"friendRequestFlowId\" is marked as non-null but was passed a null value.")
      } else {
        // A missing key takes the same empty-string default as the constructor.
        __friendRequestFlowId = ""
      }
      val __userId : Long
      if (bundle.containsKey("userId")) {
        // For primitives the explicit default matches what the getter returns, so a missing userId
        // and a stored 0 both give 0L.
        __userId = bundle.getLong("userId")
      } else {
        __userId = 0L
      }
      val __groupId : Long
      if (bundle.containsKey("groupId")) {
        __groupId = bundle.getLong("groupId")
      } else {
        __groupId = 0L
      }
      val __source : String
      if (bundle.containsKey("source")) {
        __source = bundle.getString("source") ?:
            throw IllegalArgumentException("Argument \"source\" is marked as non-null but was passed a null value.")
      } else {
        __source = ""
      }
      val __chatId : String
      if (bundle.containsKey("chatId")) {
        __chatId = bundle.getString("chatId") ?:
            throw IllegalArgumentException("Argument \"chatId\" is marked as non-null but was passed a null value.")
      } else {
        __chatId = ""
      }
      val __isCanAddFriend : Boolean
      if (bundle.containsKey("isCanAddFriend")) {
        __isCanAddFriend = bundle.getBoolean("isCanAddFriend")
      } else {
        __isCanAddFriend = false
      }
      val __myRole : Int
      if (bundle.containsKey("myRole")) {
        __myRole = bundle.getInt("myRole")
      } else {
        __myRole = 0
      }
      val __targetRole : Int
      if (bundle.containsKey("targetRole")) {
        __targetRole = bundle.getInt("targetRole")
      } else {
        __targetRole = 0
      }
      val __nickname : String
      if (bundle.containsKey("nickname")) {
        __nickname = bundle.getString("nickname") ?:
            throw IllegalArgumentException("Argument \"nickname\" is marked as non-null but was passed a null value.")
      } else {
        __nickname = ""
      }
      val __faceURL : String
      if (bundle.containsKey("faceURL")) {
        __faceURL = bundle.getString("faceURL") ?:
            throw IllegalArgumentException("Argument \"faceURL\" is marked as non-null but was passed a null value.")
      } else {
        __faceURL = ""
      }
      // Values are passed by position, so their order must follow the constructor's field order.
      return AddFriendResultFragmentArgs(__friendRequestFlowId, __userId, __groupId, __source,
          __chatId, __isCanAddFriend, __myRole, __targetRole, __nickname, __faceURL)
    }

    /**
     * Mirrors fromBundle, but a SavedStateHandle can hold null even for a number or boolean key,
     * so every key, primitive or not, is null-checked.
     */
    @JvmStatic
    public fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): AddFriendResultFragmentArgs {
      val __friendRequestFlowId : String?
      if (savedStateHandle.contains("friendRequestFlowId")) {
        __friendRequestFlowId = savedStateHandle["friendRequestFlowId"]
        if (__friendRequestFlowId == null) {
          throw IllegalArgumentException("Argument \"friendRequestFlowId\" is marked as non-null but was passed a null value")
        }
      } else {
        // An absent key still falls back silently; only an explicit null is an error.
        __friendRequestFlowId = ""
      }
      val __userId : Long?
      if (savedStateHandle.contains("userId")) {
        __userId = savedStateHandle["userId"]
        if (__userId == null) {
          // Unlike the Bundle path, a null here throws even for a Long, because the handle stores
          // boxed values.
          throw IllegalArgumentException("Argument \"userId\" of type long does not support null values")
        }
      } else {
        __userId = 0L
      }
      val __groupId : Long?
      if (savedStateHandle.contains("groupId")) {
        __groupId = savedStateHandle["groupId"]
        if (__groupId == null) {
          throw IllegalArgumentException("Argument \"groupId\" of type long does not support null values")
        }
      } else {
        __groupId = 0L
      }
      val __source : String?
      if (savedStateHandle.contains("source")) {
        __source = savedStateHandle["source"]
        if (__source == null) {
          throw IllegalArgumentException("Argument \"source\" is marked as non-null but was passed a null value")
        }
      } else {
        __source = ""
      }
      val __chatId : String?
      if (savedStateHandle.contains("chatId")) {
        __chatId = savedStateHandle["chatId"]
        if (__chatId == null) {
          throw IllegalArgumentException("Argument \"chatId\" is marked as non-null but was passed a null value")
        }
      } else {
        __chatId = ""
      }
      val __isCanAddFriend : Boolean?
      if (savedStateHandle.contains("isCanAddFriend")) {
        __isCanAddFriend = savedStateHandle["isCanAddFriend"]
        if (__isCanAddFriend == null) {
          throw IllegalArgumentException("Argument \"isCanAddFriend\" of type boolean does not support null values")
        }
      } else {
        __isCanAddFriend = false
      }
      val __myRole : Int?
      if (savedStateHandle.contains("myRole")) {
        __myRole = savedStateHandle["myRole"]
        if (__myRole == null) {
          throw IllegalArgumentException("Argument \"myRole\" of type integer does not support null values")
        }
      } else {
        __myRole = 0
      }
      val __targetRole : Int?
      if (savedStateHandle.contains("targetRole")) {
        __targetRole = savedStateHandle["targetRole"]
        if (__targetRole == null) {
          throw IllegalArgumentException("Argument \"targetRole\" of type integer does not support null values")
        }
      } else {
        __targetRole = 0
      }
      val __nickname : String?
      if (savedStateHandle.contains("nickname")) {
        __nickname = savedStateHandle["nickname"]
        if (__nickname == null) {
          throw IllegalArgumentException("Argument \"nickname\" is marked as non-null but was passed a null value")
        }
      } else {
        __nickname = ""
      }
      val __faceURL : String?
      if (savedStateHandle.contains("faceURL")) {
        __faceURL = savedStateHandle["faceURL"]
        if (__faceURL == null) {
          throw IllegalArgumentException("Argument \"faceURL\" is marked as non-null but was passed a null value")
        }
      } else {
        __faceURL = ""
      }
      // Same positional order as in fromBundle.
      return AddFriendResultFragmentArgs(__friendRequestFlowId, __userId, __groupId, __source,
          __chatId, __isCanAddFriend, __myRole, __targetRole, __nickname, __faceURL)
    }
  }
}

/*
 * Carries the single nick_name navigation argument between a Bundle or SavedStateHandle and a
 * typed value. toBundle and toSavedStateHandle write it, and the companion factories read it back.
 * Both readers share one rule: a missing key yields an empty string, while a key that is present
 * with a null value is rejected with IllegalArgumentException.
 */
package com.meldatra.ui.my.personalInfo.nickname

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

data class NickNameFragmentArgs(
    val nickName: String = ""
) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putString("nick_name", this.nickName)
        return result
    }

    fun toSavedStateHandle(): SavedStateHandle {
        val result = SavedStateHandle()
        result.set("nick_name", this.nickName)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): NickNameFragmentArgs {
            bundle.classLoader = NickNameFragmentArgs::class.java.classLoader
            // An absent key falls back to the same empty default as the constructor, so
            // fromBundle(Bundle()) equals NickNameFragmentArgs().
            val nickName: String = if (bundle.containsKey("nick_name")) {
                val value = bundle.getString("nick_name")
                if (value == null) {
                    throw IllegalArgumentException("Argument \"nick_name\" is marked as non-null but was passed a null value.")
                } else {
                    value
                }
            } else {
                ""
            }
            return NickNameFragmentArgs(nickName)
        }

        @JvmStatic
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): NickNameFragmentArgs {
            // Mirrors fromBundle's checks, so a handle built by toSavedStateHandle reads back to
            // an equal instance.
            val nickName: String = if (savedStateHandle.contains("nick_name")) {
                val value = savedStateHandle.get<String>("nick_name")
                if (value == null) {
                    throw IllegalArgumentException("Argument \"nick_name\" is marked as non-null but was passed a null value")
                } else {
                    value
                }
            } else {
                ""
            }
            return NickNameFragmentArgs(nickName)
        }
    }
}

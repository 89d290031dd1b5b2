/*
 * Holds the three string arguments of the QR code screen and converts them to and from a Bundle or
 * SavedStateHandle. Its keys and rules match MyQRCodeBottomSheetFragmentArgs, and
 * ActionPersonalInfoFragmentToMyQRCodeFragment writes the Bundle it reads, so renaming any key
 * means changing it in all three places.
 */
package com.meldatra.ui.my.personalInfo.myqrcode

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

/**
 * Each field defaults to "", which is also what the readers return for a missing key.
 */
data class MyQRCodeFragmentArgs(
    val nickName: String = "",
    val nameId: String = "",
    val avatar: String = ""
) : NavArgs {
    /**
     * Builds a fresh Bundle on each call and stores each field with putString under the key that
     * readFromBundle looks up.
     */
    fun toBundle(): Bundle = Bundle().also {
        it.putString("nick_name", nickName)
        it.putString("name_id", nameId)
        it.putString("avatar", avatar)
    }

    fun toSavedStateHandle(): SavedStateHandle = SavedStateHandle().also {
        it["nick_name"] = nickName
        it["name_id"] = nameId
        it["avatar"] = avatar
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): MyQRCodeFragmentArgs = readFromBundle(bundle)

        @JvmStatic
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): MyQRCodeFragmentArgs =
            readFromSavedStateHandle(savedStateHandle)

        /**
         * An absent key gives "", while a key present but null throws IllegalArgumentException
         * naming that key. For example, a Bundle holding only name_id="42" yields nickName "",
         * nameId "42" and avatar "".
         */
        fun readFromBundle(bundle: Bundle): MyQRCodeFragmentArgs {
            // Sets the class loader on the caller's own Bundle, before anything is read from it.
            bundle.classLoader = MyQRCodeFragmentArgs::class.java.classLoader
            return MyQRCodeFragmentArgs(
                if (bundle.containsKey("nick_name")) {
                    bundle.getString("nick_name") ?: throw IllegalArgumentException("Argument \"nick_name\" is marked as non-null but was passed a null value.")
                } else {
                    ""
                },
                if (bundle.containsKey("name_id")) {
                    bundle.getString("name_id") ?: throw IllegalArgumentException("Argument \"name_id\" is marked as non-null but was passed a null value.")
                } else {
                    ""
                },
                if (bundle.containsKey("avatar")) {
                    bundle.getString("avatar") ?: throw IllegalArgumentException("Argument \"avatar\" is marked as non-null but was passed a null value.")
                } else {
                    ""
                }
            )
        }

        /**
         * Mirrors readFromBundle key by key. get<String> returns null for a key mapped to null,
         * and that null throws here.
         */
        fun readFromSavedStateHandle(savedStateHandle: SavedStateHandle): MyQRCodeFragmentArgs {
            return MyQRCodeFragmentArgs(
                if (savedStateHandle.contains("nick_name")) {
                    savedStateHandle.get<String>("nick_name") ?: throw IllegalArgumentException("Argument \"nick_name\" is marked as non-null but was passed a null value")
                } else {
                    ""
                },
                if (savedStateHandle.contains("name_id")) {
                    savedStateHandle.get<String>("name_id") ?: throw IllegalArgumentException("Argument \"name_id\" is marked as non-null but was passed a null value")
                } else {
                    ""
                },
                if (savedStateHandle.contains("avatar")) {
                    savedStateHandle.get<String>("avatar") ?: throw IllegalArgumentException("Argument \"avatar\" is marked as non-null but was passed a null value")
                } else {
                    ""
                }
            )
        }
    }
}

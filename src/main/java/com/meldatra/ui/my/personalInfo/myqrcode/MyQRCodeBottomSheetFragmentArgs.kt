/*
 * Holds the three string arguments of the QR code bottom sheet and moves them between a Bundle or
 * SavedStateHandle and a typed object. It uses the same keys that the personal info screen's QR
 * code action writes. The from* entry points delegate to the read* methods, and the to* methods
 * write the other way, so fromBundle(args.toBundle()) gives back equal args.
 */
package com.meldatra.ui.my.personalInfo.myqrcode

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

data class MyQRCodeBottomSheetFragmentArgs(
    val nickName: String = "",
    val nameId: String = "",
    val avatar: String = ""
) : NavArgs {
    fun toBundle(): Bundle = Bundle().also {
        it.putString("nick_name", nickName)
        it.putString("name_id", nameId)
        it.putString("avatar", avatar)
    }

    /**
     * Writes to a fresh handle under the same keys that readFromSavedStateHandle reads.
     */
    fun toSavedStateHandle(): SavedStateHandle = SavedStateHandle().also {
        it["nick_name"] = nickName
        it["name_id"] = nameId
        it["avatar"] = avatar
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): MyQRCodeBottomSheetFragmentArgs = readFromBundle(bundle)

        @JvmStatic
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): MyQRCodeBottomSheetFragmentArgs =
            readFromSavedStateHandle(savedStateHandle)

        /**
         * A missing key falls back to "", but a key present with a null value throws
         * IllegalArgumentException. For example, a Bundle holding only nick_name="Ann" yields
         * ("Ann", "", "").
         */
        fun readFromBundle(bundle: Bundle): MyQRCodeBottomSheetFragmentArgs {
            // Points the Bundle at this class's loader before any value is read from it.
            bundle.classLoader = MyQRCodeBottomSheetFragmentArgs::class.java.classLoader
            return MyQRCodeBottomSheetFragmentArgs(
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
         * Follows the same rules as readFromBundle: an absent key gives "" and a key mapped to
         * null throws. The handle needs no class loader.
         */
        fun readFromSavedStateHandle(savedStateHandle: SavedStateHandle): MyQRCodeBottomSheetFragmentArgs {
            return MyQRCodeBottomSheetFragmentArgs(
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

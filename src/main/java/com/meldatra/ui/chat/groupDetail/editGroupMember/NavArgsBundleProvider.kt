/*
 * Returns the fragment's arguments Bundle when called, throwing IllegalStateException instead of
 * returning null.
 */
package com.meldatra.ui.chat.groupDetail.editGroupMember

import android.os.Bundle
import androidx.fragment.app.Fragment

class NavArgsBundleProvider(
    private val fragment: Fragment
) : () -> Bundle {

    override fun invoke(): Bundle {
        return fragment.arguments ?: throw IllegalStateException("Fragment $fragment has null arguments")
    }
}

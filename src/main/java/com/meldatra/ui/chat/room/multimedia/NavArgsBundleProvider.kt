/*
 * Supplies the fragment's arguments Bundle on each call, and throws IllegalStateException naming
 * the fragment if none were set.
 */
package com.meldatra.ui.chat.room.multimedia

import android.os.Bundle
import androidx.fragment.app.Fragment

class NavArgsBundleProvider(private val fragment: Fragment) : () -> Bundle {

    override operator fun invoke(): Bundle = checkNotNull(fragment.arguments) {
        "Fragment ${fragment} has null arguments"
    }
}

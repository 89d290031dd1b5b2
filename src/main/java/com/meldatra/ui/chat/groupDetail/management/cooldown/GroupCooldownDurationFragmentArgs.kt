/*
 * Converts the cooldown duration screen's one argument, groupId, between this args object, a
 * Bundle and a SavedStateHandle. Every writer and reader uses the key "groupId", so a round trip
 * gives an equal object. Each reader throws IllegalArgumentException when the key is absent.
 */
package com.meldatra.ui.chat.groupDetail.management.cooldown

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

/**
 * Navigation arguments of the cooldown duration screen. Args shape `{groupId long}` only.
 */
data class GroupCooldownDurationFragmentArgs(
    val groupId: Long
) : NavArgs {
    fun toBundle(): Bundle = Bundle().apply { putLong("groupId", groupId) }

    fun toSavedStateHandle(): SavedStateHandle = SavedStateHandle().apply { set("groupId", groupId) }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): GroupCooldownDurationFragmentArgs {
            bundle.classLoader = GroupCooldownDurationFragmentArgs::class.java.classLoader
            // The key check is needed because getLong returns 0 for a missing key, which would
            // otherwise pass silently as group 0.
            return GroupCooldownDurationFragmentArgs(
                if (bundle.containsKey("groupId")) bundle.getLong("groupId")
                else throw IllegalArgumentException("Required argument \"groupId\" is missing and does not have an android:defaultValue")
            )
        }

        @JvmStatic
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): GroupCooldownDurationFragmentArgs {
            // Checked apart from the null case below, so a missing key and a stored null fail with
            // different messages.
            if (!savedStateHandle.contains("groupId")) {
                throw IllegalArgumentException("Required argument \"groupId\" is missing and does not have an android:defaultValue")
            }
            val groupId: Long = savedStateHandle["groupId"]
                ?: throw IllegalArgumentException("Argument \"groupId\" of type long does not support null values")
            return GroupCooldownDurationFragmentArgs(groupId)
        }
    }
}

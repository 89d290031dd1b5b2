/*
 * Defines the navigation moves available from the media screen. actionMultimediaToDetail packs an
 * owner id, an optional category, the tapped message id, and the session, group, role and ordering
 * values into ActionMultimediaToDetail. That class rebuilds its argument Bundle every time
 * arguments is read. actionUnifiedShareFragment hands its two ints to VchatMainNavDirections. The
 * private constructor leaves the companion as the only way in.
 */
package com.meldatra.ui.chat.room.multimedia

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.meldatra.core.entity.kotlin.MultimediaFileCategory
import com.meldatra.sdk.ResourceIds
import com.meldatra.sdk.VchatMainNavDirections
import java.io.Serializable

class MultimediaFileFragmentDirections private constructor() {
    public companion object {
        /**
         * Only ownerId, category and clickedMessageId are required. The ids and role default to 0,
         * and isNewestFirst defaults to true.
         */
        public fun actionMultimediaToDetail(
            ownerId: Long,
            category: MultimediaFileCategory?,
            clickedMessageId: String,
            sessionId: Long = 0,
            groupId: Long = 0,
            role: Int = 0,
            isNewestFirst: Boolean = true
        ): NavDirections = ActionMultimediaToDetail(
            ownerId, category, clickedMessageId, sessionId, groupId, role,
            isNewestFirst)

        public fun actionUnifiedShareFragment(
            shareType: Int = 0,
            maxTargets: Int = 0
        ): NavDirections = VchatMainNavDirections.actionUnifiedShareFragment(shareType,
                maxTargets)
    }

    public data class ActionMultimediaToDetail(
        public val ownerId: Long,
        public val category: MultimediaFileCategory?,
        public val clickedMessageId: String,
        public val sessionId: Long = 0,
        public val groupId: Long = 0,
        public val role: Int = 0,
        public val isNewestFirst: Boolean = true
    ) : NavDirections {
        /**
         * This id tells the navigation controller which destination to open with the Bundle below.
         */
        public override val actionId: Int = ResourceIds.action_multimedia_to_detail


        @Suppress("CAST_NEVER_SUCCEEDS")
        public override val arguments: Bundle
            get() {
                val result = Bundle()
                result.putLong("sessionId", this.sessionId)
                result.putLong("groupId", this.groupId)
                result.putLong("ownerId", this.ownerId)
                // The storage form is picked from what MultimediaFileCategory implements:
                // Parcelable first, then Serializable. If it implements neither, reading arguments
                // throws, so the failure shows up at navigation time, not when the action is
                // built. A null category passes through either cast and is stored as null.
                if (Parcelable::class.java.isAssignableFrom(MultimediaFileCategory::class.java)) {
                    result.putParcelable("category", this.category as Parcelable?)
                } else if (Serializable::class.java.isAssignableFrom(MultimediaFileCategory::class.java)) {
                    result.putSerializable("category", this.category as Serializable?)
                } else {
                    throw UnsupportedOperationException(MultimediaFileCategory::class.java.name +
                            " must implement Parcelable or Serializable or must be an Enum.")
                }

                // The detail destination must read these same key names. isNewestFirst is stored
                // even when it keeps its default of true.
                result.putString("clickedMessageId", this.clickedMessageId)
                result.putInt("role", this.role)
                result.putBoolean("isNewestFirst", this.isNewestFirst)
                return result
            }
    }
}

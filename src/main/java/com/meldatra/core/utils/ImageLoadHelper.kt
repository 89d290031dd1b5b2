package com.meldatra.core.utils

import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide

/**
 * Image loading outside the chat list.
 */
object ImageLoadHelper {

    /**
     * Loads [url] cropped to a circle; while loading, or when it is empty or fails, the avatar
     * placeholder ([isAvatar]) or the general picture placeholder shows.
     */
    @JvmStatic
    fun loadCircleImage(context: Context, url: String, imageView: ImageView, isAvatar: Boolean) {
        val placeholder = if (isAvatar) ImagePlaceholder.AVATAR.res else ImagePlaceholder.GENERAL.res
        Glide.with(context)
            .load(url.ifBlank { placeholder })
            .placeholder(placeholder)
            .error(placeholder)
            .circleCrop()
            .into(imageView)
    }
}

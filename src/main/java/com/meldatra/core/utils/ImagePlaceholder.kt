package com.meldatra.core.utils

import com.meldatra.sdk.R

/**
 * The image [GlideUtil] shows while a picture loads or when it is missing: a person's avatar,
 * a group's avatar, or any other picture.
 */
enum class ImagePlaceholder(val res: Int) {
    AVATAR(R.drawable.headimg),
    GROUP(R.drawable.ic_group),
    GENERAL(R.drawable.ic_photo),
}

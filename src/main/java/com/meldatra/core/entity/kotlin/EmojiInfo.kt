package com.meldatra.core.entity.kotlin

import com.google.gson.annotations.SerializedName

/**
 * One entry of the bundled emoji table (assets/data-by-emoji.json, keyed by the emoji itself);
 * the panel lists the emojis by [sortOrder].
 */
data class EmojiInfo(
    @SerializedName("sort_order")
    val sortOrder: Int = 0,
)

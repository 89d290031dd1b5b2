/*
 * Request body carrying a user ID and a tag name, serialized by Gson under the keys UserID and
 * TagName.
 */
package com.meldatra.core.entity.kotlin

import com.google.gson.annotations.SerializedName

data class RequestTag(

    @SerializedName("UserID")
    val userID: String? = null,

    @SerializedName("TagName")
    val tagName: String? = null
) : BaseRequest()

/*
 * Gson-mapped tag with id and name from capitalized JSON keys.
 */
package com.meldatra.core.entity.kotlin

import com.google.gson.annotations.SerializedName

data class TagInfo(
    @SerializedName("Id") val id: Int,
    @SerializedName("TagName") val tagName: String
)

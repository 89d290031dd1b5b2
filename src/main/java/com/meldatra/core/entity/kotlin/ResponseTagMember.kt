/*
 * Pairs a tag member's Long id with its name, parsed from JSON.
 */
package com.meldatra.core.entity.kotlin

import com.google.gson.annotations.SerializedName

data class ResponseTagMember(
    @SerializedName("Id")
    val id: Long,

    @SerializedName("Name")
    val name: String
)

package com.meldatra.core.entity.kotlin

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Forward outcome for one user target of a [ForwardResult].
 */
data class UserForwardResult(
    @SerializedName("UserID")
    val userID: Long = 0,
    @SerializedName("Success")
    val success: Boolean = false,
    @SerializedName("Msg")
    val msg: String? = null
) : Serializable

/*
 * Holds one group's forward outcome (ID, success flag, optional message), mapped by Gson and
 * Java-serializable.
 */
package com.meldatra.core.entity.kotlin

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class GroupForwardResult(
    @SerializedName("GroupID")
    val groupID: Long = 0,
    @SerializedName("Success")
    val success: Boolean = false,
    @SerializedName("Msg")
    val msg: String? = null
) : Serializable

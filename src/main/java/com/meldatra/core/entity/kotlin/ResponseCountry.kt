/*
 * Response whose Data key holds a list of ResCountry entries; the list may be null.
 */
package com.meldatra.core.entity.kotlin

import com.google.gson.annotations.SerializedName

data class ResponseCountry(
    @SerializedName("Data")
    var data: List<ResCountry>? = null

) : BaseResponseData()

/*
 * Gson-mapped auth step result: the next step plus an optional registration token and its expiry.
 */
package com.meldatra.openim.api.model

import com.google.gson.annotations.SerializedName

data class AuthStepResponse(
    @SerializedName("nextStep") val nextStep: String? = null,
    @SerializedName("registrationToken") val registrationToken: String? = null,
    @SerializedName("registrationTokenExpiresAt") val registrationTokenExpiresAt: Long? = null,
) {
    /**
     * Prints no field, so the registration token never appears in logs or string output.
     */
    override fun toString(): String {
        return "AuthStepResponse(redacted)"
    }
}

/*
 * Models a login body that Gson maps to JSON, with email and password nested under credentials.
 */
package com.zenmebex.internal

import com.google.gson.annotations.SerializedName

data class LoginRequest(
    @SerializedName("credentials")val credentials: Credentials?,
) {
    /**
     * Both fields are nullable, so a request can be built with either one missing.
     */
    data class Credentials (
        @SerializedName("email") val email: String?,
        @SerializedName("password") val password: String?
    )
}

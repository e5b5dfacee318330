package com.zenmebex.liveness.sdk.network

import com.google.gson.annotations.SerializedName

/** How a connection authorises: a service token, a user and password, or request signatures only. */
enum class Type { SERVICE_TOKEN, CREDENTIALS, SIGNATURE }

/** A server connection: base URL, SSL pins and credentials. Stored as Gson JSON by ConnectionStore. */
class OzConnection private constructor(
    @SerializedName("base_url") val baseUrl: String,
    @SerializedName("ssl_pins") val sslPins: List<SslPin>,
    @SerializedName("type") val type: Type,
    @SerializedName("token") val token: String? = null,
    @SerializedName("username") val username: String? = null,
    @SerializedName("password") val password: String? = null,
    @SerializedName("user_id") val userId: String? = null,
) {
    /** The same connection with the token and user id a login returned, and no password. */
    internal fun withToken(token: String?, userId: String?) =
        OzConnection(baseUrl, sslPins, Type.SERVICE_TOKEN, token, username, null, userId)

    companion object {
        @JvmStatic
        @JvmOverloads
        fun fromServiceToken(host: String, token: String, pins: List<SslPin> = emptyList()) =
            OzConnection(host, pins, Type.SERVICE_TOKEN, token = token)

        @JvmStatic
        @JvmOverloads
        fun fromCredentials(host: String, username: String, password: String, pins: List<SslPin> = emptyList()) =
            OzConnection(host, pins, Type.CREDENTIALS, username = username, password = password)
    }
}

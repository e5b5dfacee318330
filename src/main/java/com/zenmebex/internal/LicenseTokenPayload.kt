package com.zenmebex.internal

/** The payload of the licence server's token; times are in epoch seconds. */
internal data class LicenseTokenPayload(
    val isRevoked: Boolean,
    val expiresAt: Long,
    val issuedAt: Long,
    val attributesJson: String,
    val quotasJson: String,
    val tokenId: String,
)

internal data class LicenseAttribute(val name: String, val value: String)

internal data class LicenseQuota(val name: String, val kind: Kind?, val used: Long, val limit: Long) {
    enum class Kind { ONCE }
}

internal typealias LicenseResponse = ActivationTokenData

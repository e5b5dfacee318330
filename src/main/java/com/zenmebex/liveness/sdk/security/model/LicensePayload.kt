package com.zenmebex.liveness.sdk.security.model

import com.zenmebex.internal.DispatchNoise

/** The decoded payload of a licence file; [expires] is in epoch seconds. */
data class LicensePayload(
    val appIds: List<String>?,
    val expires: Long?,
    val features: Features?,
    val configs: Configs?,
) {
    data class Features(
        val showVersionNumber: Boolean?,
        val onDeviceLiveness: Boolean?,
    )

    data class Configs(
        val onlineLicense: OnlineLicense?,
        val masterLicenceKey: String?,
        val shortActionDuration: Int?,
        val customLogo: Boolean?,
    )

    data class OnlineLicense(
        val apiUrl: String?,
        val licenseKey: String?,
        val productId: String?,
        val accountId: String?,
        val publicKey: String?,
    ) {
        internal companion object {
            @JvmStatic
            fun nextValue(): Int = DispatchNoise.Values.next()
        }
    }
}

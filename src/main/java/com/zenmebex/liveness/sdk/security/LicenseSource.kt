package com.zenmebex.liveness.sdk.security

/** Where a licence file is read from: a file path or a raw resource id. */
sealed class LicenseSource {
    data class LicenseFilePath(val path: String) : LicenseSource()

    data class LicenseAssetId(val id: Int) : LicenseSource()
}

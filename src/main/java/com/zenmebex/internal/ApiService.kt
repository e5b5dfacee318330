package com.zenmebex.internal

import retrofit2.Response

/**
 * The licence server: the activation check and the usage report. The project holds none of its
 * paths or HTTP methods, so Retrofit rejects each call and the online check fails.
 */
internal interface ApiService {
    suspend fun checkLicense(request: OzAbstractMedia): Response<LicenseResponse>

    suspend fun submit(activationId: String, activation: LicenseActivation): Response<Unit>
}

internal typealias LicenseApi = ApiService

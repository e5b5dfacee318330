/*
 * Each invocation builds a new ApiClient from the SDK's current config and dispatchers.
 */
package com.zenmebex.liveness.sdk.core

import com.zenmebex.internal.ApiClient

internal object ApiClientFactory : () -> ApiClient {
    override fun invoke(): ApiClient =
        ApiClient(
            OzLivenessSDK.config,
            OzLivenessSDK.dispatchers
        )
}

/*
 * Each call builds a new LoggerContext from the SDK's current required context and logger.
 */
package com.zenmebex.liveness.sdk.core

import com.zenmebex.internal.LoggerContext

internal object LoggerContextFactory : () -> LoggerContext {
    override fun invoke(): LoggerContext =
        LoggerContext(
            OzLivenessSDK.requireContext,
            OzLivenessSDK.logger
        )
}

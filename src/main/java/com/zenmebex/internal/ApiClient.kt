package com.zenmebex.internal

import android.content.Context
import com.zenmebex.liveness.sdk.customization.OzConfig

/** The settings and dispatchers the SDK's API clients are built with. */
internal class ApiClient(val config: OzConfig, val dispatchers: DispatcherProvider)

/** The context and logger the SDK's logging parts are built with. */
internal class LoggerContext(val context: Context, val logger: SdkLogger)

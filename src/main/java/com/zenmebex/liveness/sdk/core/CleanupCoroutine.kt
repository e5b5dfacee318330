package com.zenmebex.liveness.sdk.core

import android.content.Context
import com.zenmebex.internal.DeviceInfoReporter
import kotlinx.coroutines.CoroutineScope

// Coroutine body that hands the device info to the reporter and then starts it.
internal fun cleanupCoroutine(context: Context, sdk: OzLivenessSDK): suspend CoroutineScope.() -> Unit = {
    DeviceInfoReporter.register(
        context,
        sdk.deviceInfo.container,
        sdk.deviceInfo.sessionId()
    )
    DeviceInfoReporter.start()
}

package com.zenmebex.internal

// A device whose model is not supported gets no on-device quality result.
object DeviceCheck {
    @JvmStatic
    fun isUntrusted(): Boolean = !DeviceChecks.isDeviceModelSupported()
}

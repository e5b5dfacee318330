package com.zenmebex.internal

// The on-device models run only when the native library that loads them is present.
object OnDeviceModels {
    val available: Boolean by lazy { runCatching { NativeCore.initializeCore() }.isSuccess }
}

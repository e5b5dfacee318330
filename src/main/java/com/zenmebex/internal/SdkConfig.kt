package com.zenmebex.internal

/** Build-wide SDK switches; [sandbox] is set once from OzConfig.environment. */
object SdkConfig {
    @JvmStatic
    var sandbox: Boolean = false
}

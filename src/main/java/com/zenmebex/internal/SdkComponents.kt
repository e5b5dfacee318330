package com.zenmebex.internal

/** Shared parts handed to the analysis runner. No permission manager is part of the project; the runner takes none. */
internal object SdkComponents {
    @JvmStatic
    val permissionManager: Any? = null
}

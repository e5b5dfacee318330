package com.zenmebex.liveness.sdk.core

/** Handle of a running job; cancel() stops it. */
interface Cancelable {
    fun cancel()
}

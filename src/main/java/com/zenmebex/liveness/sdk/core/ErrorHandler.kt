package com.zenmebex.liveness.sdk.core

/** Receives an error that ends the capture. */
interface ErrorHandler {
    fun onError(e: Throwable)
}

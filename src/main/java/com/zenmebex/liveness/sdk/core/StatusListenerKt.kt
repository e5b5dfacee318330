/*
 * Adapts three lambdas into a StatusListener, forwarding each callback to its matching lambda.
 */
package com.zenmebex.liveness.sdk.core

import com.zenmebex.liveness.sdk.exceptions.OzException

/**
 * JvmOverloads adds a Java overload without onStatusChanged, which then defaults to a no-op.
 */
@JvmOverloads
fun <T> statusListener(
    onSuccess: (T) -> Unit,
    onError: (OzException) -> Unit,
    onStatusChanged: (status: String?) -> Unit = {}
): StatusListener<T> = object : StatusListener<T> {
    override fun onSuccess(result: T) = onSuccess(result)

    override fun onError(exception: OzException) = onError(exception)

    override fun onStatusChanged(status: String?) = onStatusChanged(status)
}

package com.zenmebex.internal

import com.zenmebex.liveness.sdk.core.StatusListener
import kotlinx.coroutines.CoroutineScope

internal class ContextCallback(
    private val listener: StatusListener<Any?>?,
    private val value: Any?
) {
    suspend operator fun CoroutineScope.invoke() {
        listener?.onSuccess(value)
    }
}

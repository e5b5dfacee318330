package com.zenmebex.internal

import kotlinx.coroutines.CoroutineScope

internal class ShutdownCoroutine(private val owner: internalInitdefault) {

    // Notifies the status listener, if one is set, then shuts down the owner's executor.
    suspend fun run(scope: CoroutineScope) {
        val listener = internalInitdefault.getStatusCallback(owner)
        listener?.onStopped()

        internalInitdefault.getExecutor(owner).shutdown()
    }
}

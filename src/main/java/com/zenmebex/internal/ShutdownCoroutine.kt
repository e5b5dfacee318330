package com.zenmebex.internal

import kotlinx.coroutines.CoroutineScope

internal class ShutdownCoroutine(private val owner: CameraXController) {

    // Notifies the status listener, if one is set, then shuts down the owner's executor.
    suspend fun run(scope: CoroutineScope) {
        val listener = CameraXController.getStatusCallback(owner)
        listener?.onStopped()

        CameraXController.getExecutor(owner).shutdown()
    }
}

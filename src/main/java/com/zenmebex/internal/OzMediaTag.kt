package com.zenmebex.internal

import com.zenmebex.liveness.sdk.core.OzLivenessSDK
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout

/**
 * @exclude
 */
internal class OzMediaTag(
    private val handler: Thread.UncaughtExceptionHandler?
) : Thread.UncaughtExceptionHandler {

    /**
     * The IO dispatcher runs reports off the crashing thread, and the SupervisorJob keeps one
     * failed report from cancelling later ones.
     */
    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())

    override fun uncaughtException(t: Thread, e: Throwable) {
        // With a crash context, reporting is launched asynchronously and this call returns at
        // once, so the previous handler only runs later from the coroutine; without one, it is
        // called directly, and a null handler means nothing more happens.
        CrashContextHolder.getCurrent()?.let { path ->
            scope.launch { reportWithTimeout(path, t, e) }
        } ?: handler?.uncaughtException(t, e)
    }

    private suspend fun reportWithTimeout(path: CrashContext?, t: Thread, e: Throwable) {
        try {
            // Past 200 ms, withTimeout throws TimeoutCancellationException, an Exception, which
            // the catch below handles.
            withTimeout(200.toLong()) {
                // Logs the crash, then forwards it to the previous handler
                OzLivenessSDK.logger.logJournal(
                    LogEvent.Type.CRASH,
                    LogEvent.LogSpy(typeErrorCode = path?.photoData(), sessionCreationTimeMillis = path?.sessionCreationTime())
                )
                handler?.uncaughtException(t, e)
            }
        } catch (ex: Exception) {
            // The crash is still forwarded when logging fails or times out.
            handler?.uncaughtException(t, e)
        }
    }
}

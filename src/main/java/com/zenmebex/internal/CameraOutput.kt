package com.zenmebex.internal

import android.content.Context
import android.os.SystemClock

/** Where a recording goes: a file written while [start]…[stop] runs. */
abstract class CameraOutput {

    /** A finished recording: the file and its length in ms. */
    data class Recording(val path: String, val durationMs: Long)

    private var progressListener: ((Long) -> Unit)? = null
    private var startedAt = 0L
    protected var path: String? = null

    fun setProgressListener(listener: ((Long) -> Unit)?) {
        progressListener = listener
    }

    open fun start(context: Context, path: String, rotation: Int) {
        this.path = path
        startedAt = SystemClock.elapsedRealtime()
    }

    /** Ends the recording; null if none ran. */
    open suspend fun stop(): Recording? {
        val file = path ?: return null
        path = null
        return Recording(file, elapsed())
    }

    protected fun elapsed(): Long = SystemClock.elapsedRealtime() - startedAt

    /** Tells the listener how long the recording runs so far. */
    protected fun progress() {
        progressListener?.invoke(elapsed())
    }
}

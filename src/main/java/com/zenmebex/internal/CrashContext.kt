package com.zenmebex.internal

/** What a crash report tells of the capture that was running: its error code and when its session began. */
internal class CrashContext(private val errorCode: Any?, private val sessionCreatedAt: Long?) {
    fun photoData(): Any? = errorCode

    fun sessionCreationTime(): Long? = sessionCreatedAt
}

/** The [CrashContext] of the running capture, if any. */
internal object CrashContextHolder {
    @JvmField
    @Volatile
    var current: CrashContext? = null

    fun getCurrent(): CrashContext? = current
}

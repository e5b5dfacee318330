package com.zenmebex.internal

import android.os.Process

/**
 * Noise-int source for the dispatch call sites: returns the process id.
 * The value carries no meaning; callers only pass it along.
 */
object DispatchNoise {
    object Values {
        @JvmStatic
        fun next(): Int = Process.myPid()
    }
}

/*
 * Thin wrappers over android.util.Log that always use Constants.TAG.
 */
package com.zenmebex.liveness.zenmebex_flutter_plugin.core

import android.util.Log

object Logger {
    fun d(msg: String) = Log.d(Constants.TAG, msg)
    fun e(msg: String, tr: Throwable? = null) = Log.e(Constants.TAG, msg, tr)
}

package com.zenmebex.internal

import com.zenmebex.liveness.sdk.core.OzLivenessSDK
import java.io.File

/** The plain-text log file that the file writer appends to and the log viewer shows. */
object LogFileProvider {
    fun logFile(): File = File(OzLivenessSDK.requireContext.filesDir, "sdk.log")
}

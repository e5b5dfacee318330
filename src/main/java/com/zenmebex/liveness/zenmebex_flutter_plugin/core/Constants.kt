/*
 * Holds shared constants: the log tag that Logger attaches to every message, three channel name
 * strings, two integer request codes with distinct values, and the error and status code strings
 * used across the plugin.
 */
package com.zenmebex.liveness.zenmebex_flutter_plugin.core

object Constants {
    const val TAG = "OzFlutterPlugin"

    const val CHANNEL_METHODS   = "zenmebex_flutter_plugin"
    const val CHANNEL_EVENTS    = "zenmebex_flutter_plugin/events"
    const val CHANNEL_LIVENESS  = "zenmebex_flutter_plugin/liveness_result"

    const val REQ_LIVENESS = 5
    const val REQ_LIVENESS_CONTAINER = 6

    const val ERR_AUTH           = "ERROR_AUTHENTICATION"
    const val ERR_ANALYSIS       = "ERROR_ANALYSIS"
    const val ERR_BAD_PARAMS     = "ERROR_INCORRECT_PARAMETERS"
    const val ERR_CUSTOMIZATION  = "ERROR_CUSTOMIZATION"
    const val ERR_LIVENESS       = "ERROR_LIVENESS"
    const val CODE_USER_CANCELLED = "USER_CANCELLED"
    const val CODE_LICENSE_ERROR  = "LICENSE_ERROR"
}

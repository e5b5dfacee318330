/*
 * Declares a single conversion of an object into a string-keyed map.
 */
package com.zenmebex.liveness.zenmebex_flutter_plugin.domain

interface ToMap {
    fun toMap(): Map<String, Any>
}
